/*
 * Status of an OCP cluster record; heartbeat only switches between NORMAL and OFFLINE.
 */
package com.veldevel.ocp.core.mc.enums;

public enum OcpClusterStatus {

    NORMAL,
    SWITCHING,
    OFFLINE,
    ABANDONED;

    public boolean isNormal() {
        return this == NORMAL;
    }

    public boolean isAbnormal() {
        return this != NORMAL;
    }
}
