package com.veldevel.ocp.core.constant.ob.cluster;

import java.util.List;

import lombok.Getter;

// the OB parameters an operation changes for a while: recorded before it, restored after it
@Getter
public enum WatchedScenario {
    /**
     * The parameter order is kept, and the list cannot be modified.
     */
    UPGRADE("enable_rebalance", "enable_rereplication");

    private final List<String> parameters;

    WatchedScenario(String... parameters) {
        // List.of throws NullPointerException if a parameter is null.
        this.parameters = List.of(parameters);
    }
}
