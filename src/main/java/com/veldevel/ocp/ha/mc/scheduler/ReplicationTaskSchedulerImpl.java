/*
 * Each call of scheduleOnce makes one pass over all replication definitions. It submits each
 * enabled definition whose next schedule time has arrived to the shared pool, and after
 * replicating it moves that time forward by the definition's interval. A concurrent set of ids
 * keeps a definition from being submitted again while an earlier run is still queued or executing.
 */
package com.veldevel.ocp.ha.mc.scheduler;

import com.veldevel.ocp.core.mc.replication.ReplicationEngine;
import com.veldevel.ocp.core.mc.replication.manager.ReplicationTaskManager;
import com.veldevel.ocp.core.mc.replication.model.ReplicationTaskDefinition;
import com.veldevel.ocp.core.mc.replication.model.UpdateReplicationTaskDefinitionParam;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Slf4j
public class ReplicationTaskSchedulerImpl implements ReplicationTaskScheduler {

    private final ReplicationTaskManager replicationTaskManager;
    private final ReplicationEngine replicationEngine;
    private final ThreadPoolTaskExecutor executor;
    private final Set<Long> runningDefinitions;

    public ReplicationTaskSchedulerImpl(
            ReplicationTaskManager replicationTaskManager,
            ReplicationEngine replicationEngine,
            ThreadPoolTaskExecutor executor) {
        this.replicationTaskManager = replicationTaskManager;
        this.replicationEngine = replicationEngine;
        this.executor = executor;
        this.runningDefinitions = ConcurrentHashMap.newKeySet();
    }

    @Override
    public void scheduleOnce() {
        List<ReplicationTaskDefinition> allTaskDefinitions = replicationTaskManager.findAllTaskDefinitions();
        int taskSize = allTaskDefinitions.size();
        // Max is raised before core because ThreadPoolExecutor can reject a core size above the
        // current max; for example, with core 4, max 4 and 10 definitions, both become 10. The
        // pool is never shrunk here.
        if (executor.getCorePoolSize() < taskSize) {
            executor.setMaxPoolSize(taskSize);
            executor.setCorePoolSize(taskSize);
        }
        for (ReplicationTaskDefinition definition : allTaskDefinitions) {
            // The id is added before submission, so a later round skips it while it is queued too.
            if (trySchedule(definition) && runningDefinitions.add(definition.getId())) {
                try {
                    executor.submit(() -> {
                        try {
                            // If startReplicate throws, the schedule time is not refreshed, so the
                            // definition stays due and runs again on a later pass.
                            tryScheduleAndRefreshDefinition(definition);
                        } catch (Exception e) {
                            log.warn("Schedule replication definition failed.", e);
                        } finally {
                            runningDefinitions.remove(definition.getId());
                        }
                    });
                } catch (RuntimeException e) {
                    // a refused submission frees the definition as well
                    runningDefinitions.remove(definition.getId());
                    // Rethrowing ends this pass, so the remaining definitions are not submitted.
                    throw e;
                }
            }
        }
    }

    private void tryScheduleAndRefreshDefinition(ReplicationTaskDefinition definition) {
        log.info("replication task arrived scheduled time , definition id:{}, table name:{}", definition.getId(),
                definition.getTableName());
        replicationEngine.startReplicate(definition);
        refreshNextScheduledTime(definition);
    }

    private void refreshNextScheduledTime(ReplicationTaskDefinition definition) {
        // The next time counts from when this run ended, in epoch seconds; for example, interval
        // 300 and an end at second 1000 give 1300.
        UpdateReplicationTaskDefinitionParam param = UpdateReplicationTaskDefinitionParam.builder()
                .id(definition.getId())
                .nextScheduleTime(OffsetDateTime.now().toEpochSecond() + definition.getInterval())
                .build();
        replicationTaskManager.updateReplicationTaskDefinition(param);
        log.info("refreshed next scheduled time, definition id:{}, table name: {}", definition.getId(),
                definition.getTableName());
    }

    private boolean trySchedule(ReplicationTaskDefinition definition) {
        return definition.getEnabled() && arriveScheduledTime(definition);
    }

    private boolean arriveScheduledTime(ReplicationTaskDefinition definition) {
        Long nextScheduledTime = definition.getNextScheduleTime();
        // A definition without a next schedule time counts as due, so it runs on the first pass.
        return null == nextScheduledTime || nextScheduledTime <= OffsetDateTime.now().toEpochSecond();
    }
}
