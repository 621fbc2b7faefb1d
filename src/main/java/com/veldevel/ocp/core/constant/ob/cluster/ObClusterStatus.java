/*
 * Lifecycle states of an OB cluster, with three checks on them.
 */
package com.veldevel.ocp.core.constant.ob.cluster;

public enum ObClusterStatus {
    RUNNING,
    UPGRADING,
    SWITCHOVER,
    FAILOVER,
    DISCONNECTING,
    STOPPED,
    UNAVAILABLE,
    ABANDONED;

    /**
     * Everything but STOPPED and ABANDONED, so UNAVAILABLE and DISCONNECTING still count as
     * connectable.
     */
    public boolean canBeConnected() {
        return this != STOPPED && this != ABANDONED;
    }

    public boolean isAbandoned() {
        return this == ABANDONED;
    }

    public boolean isUnavailable() {
        return this == UNAVAILABLE;
    }
}
