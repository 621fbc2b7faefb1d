// Stand-in for the OB SDK (OceanBase can't run here): protection mode of a tenant.
package com.veldevel.ocp.obsdk.operator.tenant.model;

public enum TenantProtectionMode {
    MAXIMUM_PERFORMANCE, MAXIMUM_AVAILABILITY, UNKNOWN;

    public TenantProtectionLevel getLevel() {
        return TenantProtectionLevel.valueOf(name());
    }

    public boolean isInStrongSync() {
        return getLevel().isInStrongSync();
    }

    public String getValue() {
        return name().replace('_', ' ');
    }

    public static TenantProtectionMode fromValue(String value) {
        return valueOf(value.replace(' ', '_'));
    }
}
