package com.veldevel.ocp.core.task.engine.manager;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.task.SubtaskInstanceEntity;
import com.veldevel.ocp.core.metadb.repo.task.SubtaskInstanceRepository;
import com.veldevel.ocp.core.metadb.repo.task.TaskInstanceEntity;
import com.veldevel.ocp.core.metadb.repo.task.TaskInstanceOverviewRepository;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.common.SplitMethod;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.constants.TaskType;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.task.runtime.Node;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.task.runtime.Template;
import com.veldevel.ocp.core.thread.ThreadPoolManager;
import com.veldevel.ocp.core.thread.model.TaskExecutorConfig;
import com.veldevel.ocp.core.util.ExceptionUtils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.ListUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Stores a submitted template as a task instance and runs its nodes in order on a pool. Every
 * subtask run (one per element of a split node) also runs on the pool, so the task's thread can
 * give up on it when it passes its timeout.
 */
@Slf4j
@Component
public class TaskInstanceManager {

    @Autowired
    private TaskInstanceOverviewRepository taskInstanceRepository;

    @Autowired
    private SubtaskInstanceRepository subtaskInstanceRepository;

    @Autowired
    private ThreadPoolManager threadPoolManager;

    private ThreadPoolTaskExecutor executor;

    @PostConstruct
    public void init() {
        // no queue: threads are added up to the max, as tasks wait on their own subtask runs
        executor = threadPoolManager.newTaskExecutor(TaskExecutorConfig.builder()
                .name("task-engine").corePoolSize(16).maxPoolSize(512).queueCapacity(0).build());
    }

    @PreDestroy
    public void destroy() {
        executor.shutdown();
    }

    /**
     * Within the caller's transaction the row is written with it and the task starts after it
     * commits.
     */
    public TaskInstance submitTask(TaskType type, Template template, Context context) {
        TaskInstanceEntity entity = new TaskInstanceEntity();
        entity.setName(template.getName());
        entity.setType(type);
        entity.setStatus(TaskStatus.RUNNING);
        entity.setContext(JsonUtils.toJsonString(context));
        entity.setCreateTime(OffsetDateTime.now());
        entity = taskInstanceRepository.save(entity);
        Long taskId = entity.getId();
        log.info("submit task, id={}, name={}", taskId, template.getName());
        Runnable start = () -> executor.execute(() -> runTask(taskId, template, context));
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    start.run();
                }
            });
        } else {
            start.run();
        }
        return toModel(entity);
    }

    public TaskInstance submitManualTask(Template template, Context context) {
        return submitTask(TaskType.MANUAL, template, context);
    }

    public TaskInstance getTaskInstance(Long id) {
        TaskInstanceEntity entity = taskInstanceRepository.findById(id).orElse(null);
        ExceptionUtils.notFound(entity != null, ErrorCodes.COMMON_NOT_FOUND, "task", id);
        return toModel(entity);
    }

    private TaskInstance toModel(TaskInstanceEntity entity) {
        return TaskInstance.builder().id(entity.getId()).name(entity.getName()).type(entity.getType())
                .status(entity.getStatus()).createTime(entity.getCreateTime())
                .context(JsonUtils.fromJson(entity.getContext(), Context.class)).build();
    }

    private void runTask(Long taskId, Template template, Context context) {
        TaskStatus status = TaskStatus.SUCCESSFUL;
        try {
            for (Node node : template.getNodes()) {
                context = runNode(taskId, node, context);
            }
        } catch (Exception e) {
            log.warn("task failed, id={}, name={}: {}", taskId, template.getName(), e.toString());
            status = TaskStatus.FAILED;
        }
        TaskInstanceEntity entity = taskInstanceRepository.findById(taskId).orElseThrow();
        entity.setStatus(status);
        entity.setContext(JsonUtils.toJsonString(context));
        taskInstanceRepository.save(entity);
        log.info("task end, id={}, status={}", taskId, status);
    }

    /**
     * Returns the context of the next node: for a split node, the input with what every run
     * returned, the split key keeping its list.
     */
    private Context runNode(Long taskId, Node node, Context context) throws Exception {
        ContextKey key = node.getSplitKey();
        if (key == null) {
            return start(taskId, node.getSubtask(), context).await();
        }
        List<Run> runs = new ArrayList<>();
        Context result = context.copy();
        for (String element : ListUtils.emptyIfNull(context.getList(key))) {
            Context input = context.copy();
            input.put(key, element);
            Run run = start(taskId, node.getSubtask(), input);
            if (node.getSplitMethod() == SplitMethod.SERIAL) {
                merge(result, run.await());
            } else {
                runs.add(run);
            }
        }
        Exception failure = null;
        for (Run run : runs) {
            try {
                merge(result, run.await());
            } catch (Exception e) {
                failure = failure == null ? e : failure;
            }
        }
        if (failure != null) {
            throw failure;
        }
        result.put(key, context.get(key));
        return result;
    }

    private void merge(Context result, Context output) {
        result.getValues().putAll(output.getValues());
        result.getLists().putAll(output.getLists());
    }

    private Run start(Long taskId, Subtask subtask, Context input) {
        SubtaskInstanceEntity row = new SubtaskInstanceEntity();
        row.setTaskId(taskId);
        row.setName(subtask.getName());
        row.setStatus(TaskStatus.RUNNING);
        Run run = new Run(subtaskInstanceRepository.save(row), subtask,
                System.nanoTime() + TimeUnit.SECONDS.toNanos(subtask.getDefaultTimeout()));
        run.future = executor.submit(() -> subtask.run(input));
        return run;
    }

    @RequiredArgsConstructor
    private class Run {

        private final SubtaskInstanceEntity row;

        private final Subtask subtask;

        private final long deadline;

        private Future<Context> future;

        /**
         * Waits for the run until its timeout; a run that fails or times out fails its row.
         */
        Context await() throws Exception {
            try {
                Context output = future.get(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
                finish(TaskStatus.SUCCESSFUL);
                return output;
            } catch (Exception e) {
                log.warn("subtask failed, task id={}, name={}", row.getTaskId(), row.getName(), e);
                if (!future.isDone()) {
                    subtask.cancel();
                    future.cancel(true);
                }
                finish(TaskStatus.FAILED);
                throw e;
            }
        }

        private void finish(TaskStatus status) {
            row.setStatus(status);
            subtaskInstanceRepository.save(row);
        }
    }
}
