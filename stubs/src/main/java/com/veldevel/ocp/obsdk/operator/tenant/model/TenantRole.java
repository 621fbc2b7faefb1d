// Stand-in for the OB SDK (OceanBase can't run here): role of a tenant.
package com.veldevel.ocp.obsdk.operator.tenant.model;

public enum TenantRole {
    PRIMARY, STANDBY
}
