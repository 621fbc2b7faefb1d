/*
 * Runs the task engine end to end in a Spring context. Templates built with TemplateBuilder are
 * submitted through submitManualTask, which returns while the task is still RUNNING. waitEnd then
 * polls getTaskInstance until the task leaves RUNNING, and the test checks the final status,
 * context and subtask_instance rows. The first test covers a failing step and WaitDagSuccessTask
 * following another task's outcome. The second covers a serial split over a context list, a step
 * added with false, and a step that exceeds its timeout.
 */
package com.veldevel.ocp.core.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.common.SplitMethod;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.ha.mc.operation.task.demo.AbstractDemoTask;
import com.veldevel.ocp.ha.mc.operation.task.demo.FailedDemoTask;
import com.veldevel.ocp.ha.mc.operation.task.demo.SuccessfulDemoTask;
import com.veldevel.ocp.service.task.business.WaitDagSuccessTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class TaskInstanceManagerTest {

    @Autowired
    private TaskInstanceManager manager;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void firstFailureFailsTheTaskAndWaitDagFollowsIt() throws Exception {
        TemplateBuilder builder = new TemplateBuilder().name("demo").andThen(new SuccessfulDemoTask());
        TaskInstance ok = manager.submitManualTask(builder.build(), new Context());
        // This assertion relies on submitManualTask returning before the single successful step
        // has finished.
        assertEquals(TaskStatus.RUNNING, ok.getStatus());
        assertEquals(TaskStatus.SUCCESSFUL, waitEnd(ok).getStatus());

        // The same builder is extended, so this template runs the successful step and then the
        // failing one. The query below expects exactly those two subtask rows, in id order.
        TaskInstance failed = manager.submitManualTask(builder.andThen(new FailedDemoTask()).build(), new Context());
        assertEquals(TaskStatus.FAILED, waitEnd(failed).getStatus());
        assertEquals(List.of("SUCCESSFUL", "FAILED"), jdbcTemplate.queryForList(
                "SELECT status FROM subtask_instance WHERE task_id = ? ORDER BY id", String.class, failed.getId()));

        // Each wait task ends with the status of the task it points at: SUCCESSFUL for ok and
        // FAILED for failed.
        assertEquals(TaskStatus.SUCCESSFUL, waitEnd(waitDag(ok)).getStatus());
        assertEquals(TaskStatus.FAILED, waitEnd(waitDag(failed)).getStatus());
    }

    @Test
    void splitRunsOncePerElementSkipsFalseAndTimesOut() throws Exception {
        // The probe body runs inside the engine rather than on the test thread, so the list it
        // appends to is a thread-safe one.
        List<String> seen = new CopyOnWriteArrayList<>();
        Context context = new Context();
        context.putList(ContextKey.HOST_IDS, List.of("1", "2", "3"));
        // Splitting on HOST_IDS runs the probe once per element, and c.get(HOST_IDS) returns that
        // element. SERIAL must keep list order, so seen is 1, 2, 3. The FailedDemoTask added with
        // false must not fail the task, and the context list is still the full three elements
        // afterwards.
        TaskInstance split = manager.submitManualTask(new TemplateBuilder().name("split")
                .andThen(probe(60, c -> seen.add(c.get(ContextKey.HOST_IDS))), ContextKey.HOST_IDS, SplitMethod.SERIAL)
                .andThen(new FailedDemoTask(), false).build(), context);
        TaskInstance done = waitEnd(split);
        assertEquals(TaskStatus.SUCCESSFUL, done.getStatus());
        assertEquals(List.of("1", "2", "3"), seen);
        assertEquals(List.of("1", "2", "3"), done.getContext().getList(ContextKey.HOST_IDS));

        // The probe's timeout of 1 is set against a 10 second sleep. The task is expected to end
        // FAILED within waitEnd's roughly 30 second budget.
        TaskInstance slow = manager.submitManualTask(new TemplateBuilder().name("slow")
                .andThen(probe(1, c -> sleep())).build(), new Context());
        assertEquals(TaskStatus.FAILED, waitEnd(slow).getStatus());
    }

    private TaskInstance waitDag(TaskInstance task) {
        Context context = new Context();
        // WaitDagSuccessTask finds the task to follow through SUB_TASK_INSTANCE_ID in the new
        // task's context.
        context.put(ContextKey.SUB_TASK_INSTANCE_ID, task.getId());
        return manager.submitManualTask(new TemplateBuilder().andThen(new WaitDagSuccessTask()).build(), context);
    }

    /**
     * Builds an inline step whose timeout comes from the argument. Its run applies body to the
     * context and passes the same context on.
     */
    private AbstractDemoTask probe(int timeout, Consumer<Context> body) {
        return new AbstractDemoTask() {
            @Override
            public String getName() {
                return "probe";
            }

            @Override
            public int getDefaultTimeout() {
                return timeout;
            }

            @Override
            public Context run(Context c) {
                body.accept(c);
                return c;
            }
        };
    }

    /**
     * Sleeps 10 seconds. If interrupted, it sets the interrupt flag again so callers can still see
     * the interruption.
     */
    private void sleep() {
        try {
            Thread.sleep(10_000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Polls up to 300 times at 100 ms each, about 30 seconds. It returns the freshly loaded
     * instance, because the passed object's status is not refreshed.
     */
    private TaskInstance waitEnd(TaskInstance task) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            TaskInstance current = manager.getTaskInstance(task.getId());
            if (current.getStatus() != TaskStatus.RUNNING) {
                return current;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("task " + task.getId() + " did not end");
    }
}
