/*
 * Passes tasks between OCP clusters through the mc_remote_call table of the leader's metadb. A
 * sender inserts a PENDING row under a random uuid, polls its status once a second until it ends
 * or the timeout passes, then reads its result context. On each scheduled poll, an executor first
 * closes RUNNING rows whose local task has stopped. It then claims PENDING rows with a conditional
 * status change and submits each as a manual task, recording the task id. Every step opens a new
 * JdbcTemplate to the leader, taken from the config when one was given, else from the currently
 * known leader.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.operation.configuration.RemoteCallConfig;
import com.veldevel.ocp.core.mc.operation.configuration.RemoteCallDependency;
import com.veldevel.ocp.core.mc.operation.enums.RemoteCallStatus;
import com.veldevel.ocp.core.mc.operation.model.RemoteCallTaskInfo;
import com.veldevel.ocp.core.mc.operation.model.RemoteCallTaskRequest;
import com.veldevel.ocp.core.mc.operation.model.TemplateElement;
import com.veldevel.ocp.core.mc.scheduler.MultiClusterScheduleTaskManager;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.constants.TaskType;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.RemoteCallSender;


import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Remote calls through the mc_remote_call table of the leader's metadb: as sender it stores a call
 * and waits for its end; polling, it runs the calls addressed to this OCP cluster as tasks of its
 * own task engine and writes their status and final context back.
 */
@Slf4j
public class RemoteCallEngine implements RemoteCallSender {
    /**
     * The polling interval is read under this config name by MultiClusterScheduleTaskManager.
     */
    private static final String INTERVAL_CONFIG_NAME = "ocp.multi-cluster.remote-call.interval.seconds";

    /**
     * Set only by the two-argument constructor; when null, the leader is resolved again on each
     * access.
     */
    private RemoteCallConfig config;
    private final RemoteCallDependency dependency;

    public RemoteCallEngine(RemoteCallDependency dependency) {
        this.dependency = dependency;
    }

    public RemoteCallEngine(RemoteCallConfig config, RemoteCallDependency dependency) {
        this(dependency);
        this.config = config;
    }

    public void startup() {
        // Polling starts only after this call; until then this process executes no calls addressed
        // to it.
        BeanUtils.getBean(MultiClusterScheduleTaskManager.class).schedule(this::poll, INTERVAL_CONFIG_NAME);
    }

    @Override
    public String send(RemoteCallTaskRequest request) {
        // The uuid identifies the call in all later status, wait and poll steps, and is returned
        // to the caller.
        String uuid = UUID.randomUUID().toString();
        // The task info goes in as JSON and the status starts as PENDING, which is the state that
        // poll claims from.
        leaderJdbcTemplate().update("INSERT INTO mc_remote_call (uuid, caller_id, executor_id, request_type,"
                + " task_type, task_info, status) VALUES (?, ?, ?, ?, ?, ?, ?)", uuid, request.getCallerId(),
                request.getExecutorId(), request.getRequestType().name(), request.getTaskType().name(),
                JsonUtils.toJsonString(request.getTaskInfo()), RemoteCallStatus.PENDING.name());
        log.info("remote call sent, uuid={}, executorId={}", uuid, request.getExecutorId());
        return uuid;
    }

    @Override
    public RemoteCallStatus getRemoteCallStatus(String remoteCallUuid) {
        // queryForObject throws for an unknown uuid, and the stored text must be a
        // RemoteCallStatus name.
        return RemoteCallStatus.valueOf(leaderJdbcTemplate().queryForObject(
                "SELECT status FROM mc_remote_call WHERE uuid = ?", String.class, remoteCallUuid));
    }

    @Override
    public Context waitForEnd(String remoteCallUuid, int timeoutSeconds) {
        // Uses nanoTime so wall-clock changes do not move the deadline. With a 30-second timeout,
        // the status is checked about once a second for up to about 30 seconds; with 0, it is
        // checked once.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds);
        while (!getRemoteCallStatus(remoteCallUuid).isEnded() && System.nanoTime() < deadline) {
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before throwing so callers further up can still see
                // the interrupt.
                Thread.currentThread().interrupt();
                throw ExceptionUtils.newException(ErrorCodes.COMMON_UNEXPECTED, "wait remote call interrupted",
                        remoteCallUuid);
            }
        }
        // The result is read whether or not the call ended, so after a timeout it may still be
        // empty.
        String json = leaderJdbcTemplate().queryForObject("SELECT result_context FROM mc_remote_call WHERE uuid = ?",
                String.class, remoteCallUuid);
        // A NULL result_context yields an empty Context instead of null.
        return json == null ? new Context() : JsonUtils.fromJson(json, Context.class);
    }

    private void poll() {
        JdbcTemplate leader = leaderJdbcTemplate();
        // With no leader known and no config, this poll round does nothing.
        if (leader == null) {
            return;
        }
        Long currentId = dependency.getOcpClusterManager().getCurrentOcpClusterId();
        // Closing runs before claiming, so a call claimed in this round is closed at the earliest
        // in the next one. Rows without a task id are skipped because their task has not been
        // submitted yet.
        for (Map<String, Object> row : leader.queryForList("SELECT uuid, task_id FROM mc_remote_call"
                + " WHERE executor_id = ? AND status = ? AND task_id IS NOT NULL", currentId,
                RemoteCallStatus.RUNNING.name())) {
            TaskInstance task = dependency.getTaskInstanceManager()
                    .getTaskInstance(((Number) row.get("task_id")).longValue());
            if (task.getStatus() != TaskStatus.RUNNING) {
                // Every ended status other than SUCCESSFUL counts as FAILED, and the task's
                // context becomes the call's result.
                finish(leader, (String) row.get("uuid"), task.getStatus() == TaskStatus.SUCCESSFUL
                        ? RemoteCallStatus.SUCCESSFUL : RemoteCallStatus.FAILED, task.getContext());
            }
        }
        for (Map<String, Object> row : leader.queryForList("SELECT uuid, task_info FROM mc_remote_call"
                + " WHERE executor_id = ? AND status = ?", currentId, RemoteCallStatus.PENDING.name())) {
            String uuid = (String) row.get("uuid");
            // claimed by whichever process of this cluster changes the status first
            if (leader.update("UPDATE mc_remote_call SET status = ? WHERE uuid = ? AND status = ?",
                    RemoteCallStatus.RUNNING.name(), uuid, RemoteCallStatus.PENDING.name()) == 1) {
                // Only the process whose conditional update changed the row runs the call; a count
                // of 0 means another process claimed it first.
                execute(leader, uuid, JsonUtils.fromJson((String) row.get("task_info"), RemoteCallTaskInfo.class));
            }
        }
    }

    private void execute(JdbcTemplate leader, String uuid, RemoteCallTaskInfo taskInfo) {
        try {
            // Each element names a Subtask class that needs a public no-argument constructor;
            // subtasks are chained in list order.
            TemplateBuilder builder = new TemplateBuilder().name(taskInfo.getTemplateElements().getName());
            for (TemplateElement element : taskInfo.getTemplateElements().getElements()) {
                builder.andThen((Subtask) Class.forName(element.getTaskClassName()).getConstructor().newInstance());
            }
            Long taskId = dependency.getTaskInstanceManager()
                    .submitTask(TaskType.MANUAL, builder.build(), taskInfo.getTaskContext()).getId();
            leader.update("UPDATE mc_remote_call SET task_id = ? WHERE uuid = ?", taskId, uuid);
            log.info("remote call {} runs as task {}", uuid, taskId);
        } catch (Exception e) {
            log.warn("remote call {} failed to start", uuid, e);
            finish(leader, uuid, RemoteCallStatus.FAILED, taskInfo.getTaskContext());
        }
    }

    private void finish(JdbcTemplate leader, String uuid, RemoteCallStatus status, Context context) {
        // The context is stored as JSON, which waitForEnd decodes back into a Context.
        leader.update("UPDATE mc_remote_call SET status = ?, result_context = ? WHERE uuid = ?", status.name(),
                JsonUtils.toJsonString(context), uuid);
        log.info("remote call {} ended, status={}", uuid, status);
    }

    // the leader the engine was started with, else the one this cluster knows now (none: null)
    private JdbcTemplate leaderJdbcTemplate() {
        OcpClusterManager ocpClusterManager = dependency.getOcpClusterManager();
        OcpMetadbConnectProperties properties = config != null ? config.getLeaderConnectProperties()
                : Optional.ofNullable(ocpClusterManager.getLeaderOcpCluster()).map(OcpCluster::getConnectProperties)
                        .orElse(null);
        // A new JdbcTemplate is created on each call over the data source that the cluster manager
        // returns for these properties.
        return properties == null ? null : new JdbcTemplate(ocpClusterManager.getDataSource(properties));
    }
}
