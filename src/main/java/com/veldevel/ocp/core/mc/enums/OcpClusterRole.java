/*
 * Role of an OCP cluster; only a LEADER runs the heartbeat probes.
 */
package com.veldevel.ocp.core.mc.enums;

public enum OcpClusterRole {

    LEADER,
    FOLLOWER;

    public static OcpClusterRole fromValue(String value) {
        // Ignores case, so "leader" gives LEADER; any other text throws.
        return valueOf(value.toUpperCase());
    }

    public boolean isLeader() {
        return this == LEADER;
    }

    public boolean isNotLeader() {
        return !isLeader();
    }
}
