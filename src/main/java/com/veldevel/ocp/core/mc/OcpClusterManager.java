package com.veldevel.ocp.core.mc;

import com.veldevel.ocp.core.mc.management.model.OcpCluster;

public class OcpClusterManager {

    public OcpCluster getCurrentOcpCluster() {
        throw new UnsupportedOperationException("Every first-commit file compiles");
    }
}
