/*
 * Upgrade modes; getValue gives the constant's name, so ROLLING yields "ROLLING".
 */
package com.veldevel.ocp.core.constant.ob.cluster;

public enum UpgradeMode {
    ROLLING;

    public String getValue() {
        return name();
    }
}
