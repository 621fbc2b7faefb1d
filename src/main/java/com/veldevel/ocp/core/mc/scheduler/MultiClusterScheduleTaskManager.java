/*
 * Schedules two periodic jobs on a ThreadPoolTaskScheduler after construction: a replication round
 * and the OCP cluster heartbeat. Each job's delay is looked up afresh before every run, first from
 * the ocp_cluster_config table and otherwise from the Spring environment.
 */
package com.veldevel.ocp.core.mc.scheduler;

import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterConfigRepository;
import com.veldevel.ocp.ha.mc.scheduler.ReplicationTaskScheduler;

import jakarta.annotation.PostConstruct;

import java.time.Instant;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@RequiredArgsConstructor
public class MultiClusterScheduleTaskManager {
    private final ThreadPoolTaskScheduler scheduler;
    @Autowired
    private ReplicationTaskScheduler replicationTaskScheduler;
    @Autowired
    private OcpClusterManager ocpClusterManager;
    @Autowired
    private OcpClusterConfigRepository configRepository;
    @Autowired
    private Environment environment;

    @PostConstruct
    public void init() {
        schedule(replicationTaskScheduler::scheduleOnce, "ocp.multi-cluster.replication.interval.seconds");
        schedule(ocpClusterManager::heartbeat, "ocp.multi-cluster.heartbeat.interval.seconds");
    }

    /**
     * Runs the task each time the interval named by the config row (the setting where the row is
     * absent) has passed since its last run ended, so a changed row counts from the next run.
     */
    public void schedule(Runnable task, String intervalConfigName) {
        scheduler.schedule(task, context -> {
            Instant last = context.lastCompletion();
            // With no completed run yet the delay counts from now, so with a value of 30 the first
            // run comes 30 seconds after init.
            return (last == null ? Instant.now() : last).plusSeconds(intervalSeconds(intervalConfigName));
        });
    }

    private long intervalSeconds(String configName) {
        // Reads every config row each time and takes the first with that exact name; a missing
        // property throws IllegalStateException and a non-numeric value NumberFormatException.
        return Long.parseLong(configRepository.findAll().stream()
                .filter(e -> configName.equals(e.getName())).findFirst()
                .map(e -> e.getCurrentValue())
                .orElseGet(() -> environment.getRequiredProperty(configName)));
    }
}
