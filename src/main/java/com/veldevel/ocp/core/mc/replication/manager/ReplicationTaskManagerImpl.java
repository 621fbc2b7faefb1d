package com.veldevel.ocp.core.mc.replication.manager;

import com.veldevel.ocp.core.mc.replication.model.ReplicationTaskDefinition;
import com.veldevel.ocp.core.mc.replication.model.UpdateReplicationTaskDefinitionParam;
import com.veldevel.ocp.core.metadb.repo.mc.ReplicationTaskDefinitionRepository;
import com.veldevel.ocp.core.metadb.repo.mc.ReplicationTaskInstanceRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ReplicationTaskManagerImpl implements ReplicationTaskManager {
    private final ReplicationTaskDefinitionRepository definitionRepository;
    private final ReplicationTaskInstanceRepository instanceRepository;

    @Override
    public List<ReplicationTaskDefinition> findAllTaskDefinitions() {
        throw new UnsupportedOperationException("Metadb replication");
    }

    @Override
    public void updateReplicationTaskDefinition(UpdateReplicationTaskDefinitionParam param) {
        throw new UnsupportedOperationException("Metadb replication");
    }

    @Override
    public void stopAllReplicationTasksByLocalOcpClusterId(Long ocpClusterId) {
        throw new UnsupportedOperationException("Metadb replication");
    }
}
