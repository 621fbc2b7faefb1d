// Stand-in for the OB SDK (OceanBase can't run here): type of a tenant.
package com.veldevel.ocp.obsdk.operator.tenant.model;

public enum TenantType {
    SYS, USER
}
