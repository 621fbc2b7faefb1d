// Stand-in for the OB SDK (OceanBase can't run here): tenant compatibility mode.
package com.veldevel.ocp.obsdk.enums;

public enum CompatibilityMode {
    MYSQL;

    public static CompatibilityMode fromValue(String value) {
        return valueOf(value);
    }
}
