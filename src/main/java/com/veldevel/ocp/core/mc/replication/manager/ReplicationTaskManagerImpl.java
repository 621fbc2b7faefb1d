/*
 * Keeps replication definitions and their run instances in the metadb through two JPA
 * repositories. Start and stop flip every definition's enabled flag together, and the repository
 * clears their next schedule time in the same update. Each run calls createRunningTaskInstance and
 * then finishTaskInstance with the returned id, which moves the row from RUNNING to SUCCESS or
 * FAILED and stamps its end time.
 */
package com.veldevel.ocp.core.mc.replication.manager;

import com.veldevel.ocp.core.mc.replication.model.ReplicationTaskDefinition;
import com.veldevel.ocp.core.mc.replication.model.ReplicationTaskStatus;
import com.veldevel.ocp.core.mc.replication.model.UpdateReplicationTaskDefinitionParam;
import com.veldevel.ocp.core.metadb.repo.mc.ReplicationTaskDefinitionEntity;
import com.veldevel.ocp.core.metadb.repo.mc.ReplicationTaskDefinitionRepository;
import com.veldevel.ocp.core.metadb.repo.mc.ReplicationTaskInstanceEntity;
import com.veldevel.ocp.core.metadb.repo.mc.ReplicationTaskInstanceRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Every definition in the local metadb belongs to the local OCP cluster, so the cluster id of the
 * start/stop calls only names whose definitions they are.
 */
@Slf4j
@RequiredArgsConstructor
public class ReplicationTaskManagerImpl implements ReplicationTaskManager {
    private final ReplicationTaskDefinitionRepository definitionRepository;
    private final ReplicationTaskInstanceRepository instanceRepository;

    @Override
    public List<ReplicationTaskDefinition> findAllTaskDefinitions() {
        // Maps every stored definition with no filtering; an empty table gives an empty list.
        return definitionRepository.findAll().stream().map(this::toModel).collect(Collectors.toList());
    }

    @Override
    public void updateReplicationTaskDefinition(UpdateReplicationTaskDefinitionParam param) {
        // Only the next schedule time changes; an id with no row updates nothing.
        definitionRepository.updateNextScheduleTime(param.getId(), param.getNextScheduleTime());
    }

    @Override
    public void startAllReplicationTasksByLocalOcpClusterId(Long ocpClusterId) {
        log.info("start all replication tasks of ocp cluster {}", ocpClusterId);
        definitionRepository.updateAllEnabled(true);
    }

    @Override
    public void stopAllReplicationTasksByLocalOcpClusterId(Long ocpClusterId) {
        log.info("stop all replication tasks of ocp cluster {}", ocpClusterId);
        definitionRepository.updateAllEnabled(false);
    }

    @Override
    public boolean existsRunningReplicationTask() {
        // True while any run, of any definition, has a RUNNING row.
        return instanceRepository.existsByStatus(ReplicationTaskStatus.RUNNING);
    }

    @Override
    public Long createRunningTaskInstance(Long definitionId) {
        ReplicationTaskInstanceEntity instance = new ReplicationTaskInstanceEntity();
        instance.setDefinitionId(definitionId);
        instance.setStatus(ReplicationTaskStatus.RUNNING);
        instance.setStartTime(LocalDateTime.now());
        // The id is generated by the database on save and is the handle the finish call needs.
        return instanceRepository.save(instance).getId();
    }

    @Override
    public void finishTaskInstance(Long instanceId, boolean success) {
        // An unknown id throws NoSuchElementException before any status is written.
        ReplicationTaskInstanceEntity instance = instanceRepository.findById(instanceId).orElseThrow();
        instance.setStatus(success ? ReplicationTaskStatus.SUCCESS : ReplicationTaskStatus.FAILED);
        instance.setEndTime(LocalDateTime.now());
        instanceRepository.save(instance);
    }

    private ReplicationTaskDefinition toModel(ReplicationTaskDefinitionEntity entity) {
        ReplicationTaskDefinition definition = new ReplicationTaskDefinition();
        definition.setId(entity.getId());
        definition.setTableName(entity.getTableName());
        // The column's seconds value becomes the model's interval field.
        definition.setInterval(entity.getIntervalSeconds());
        definition.setEnabled(entity.getEnabled());
        definition.setNextScheduleTime(entity.getNextScheduleTime());
        return definition;
    }
}
