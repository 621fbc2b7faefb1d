package com.veldevel.ocp.core.mc.replication;

import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.replication.manager.ReplicationTaskManager;
import com.veldevel.ocp.core.mc.replication.model.ReplicationTaskDefinition;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ReplicationEngine {
    private final ReplicationTaskManager replicationTaskManager;
    private final OcpClusterManager ocpClusterManager;

    public void startReplicate(ReplicationTaskDefinition definition) {
        throw new UnsupportedOperationException("Metadb replication");
    }
}
