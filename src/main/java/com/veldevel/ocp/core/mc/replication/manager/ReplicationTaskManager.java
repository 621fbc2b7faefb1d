/*
 * Manages replication definitions and their run records: listing definitions, moving their next
 * schedule time, enabling or disabling all at once, and opening and closing one instance per run.
 */
package com.veldevel.ocp.core.mc.replication.manager;

import com.veldevel.ocp.core.mc.replication.model.ReplicationTaskDefinition;
import com.veldevel.ocp.core.mc.replication.model.UpdateReplicationTaskDefinitionParam;

import java.util.List;

public interface ReplicationTaskManager {

    List<ReplicationTaskDefinition> findAllTaskDefinitions();

    void updateReplicationTaskDefinition(UpdateReplicationTaskDefinitionParam param);

    void startAllReplicationTasksByLocalOcpClusterId(Long ocpClusterId);

    void stopAllReplicationTasksByLocalOcpClusterId(Long ocpClusterId);

    boolean existsRunningReplicationTask();

    Long createRunningTaskInstance(Long definitionId);

    void finishTaskInstance(Long instanceId, boolean success);
}
