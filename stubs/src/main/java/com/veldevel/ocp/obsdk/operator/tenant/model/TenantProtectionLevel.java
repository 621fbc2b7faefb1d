// Stand-in for the OB SDK (OceanBase can't run here): protection level a tenant runs at.
package com.veldevel.ocp.obsdk.operator.tenant.model;

public enum TenantProtectionLevel {
    MAXIMUM_PERFORMANCE, MAXIMUM_AVAILABILITY, UNKNOWN;

    public boolean isInStrongSync() {
        return this == MAXIMUM_AVAILABILITY;
    }
}
