// Stand-in for the OB SDK (OceanBase can't run here): protection mode of a primary-standby cluster.
package com.veldevel.ocp.obsdk.enums;

public enum ProtectionMode {
    MAXIMUM_PERFORMANCE;

    public static ProtectionMode fromValue(String value) {
        return valueOf(value);
    }
}
