/*
 * Tests remote demo tasks that the leader (cluster 1) starts on the follower (cluster 2) through
 * OcpMultiClusterService.startRemoteDemoTask. The caller's task is awaited on the leader. The
 * results are checked in three places: the task context, the follower's subtask_instance table and
 * the leader's mc_remote_call rows.
 */
package com.veldevel.ocp.ha.mc;

import static com.veldevel.ocp.core.task.common.ContextKey.MC_OPERATION_REMOTE_CALL_RESULT_JSON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.ha.mc.constants.DemoTaskType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.info.GitProperties;

class RemoteDemoTaskTest extends MultiClusterTestBase {

    private OcpMultiClusterService service;

    @BeforeEach
    void setUp() {
        resetMetadbs();
        registerFollower();
        // Calls go through the leader's service, so no asFollower wrapping is needed.
        service = leader.getBean(OcpMultiClusterService.class);
    }

    @Test
    void simpleRunsDemoLocalTaskOnTheFollowerAndBringsBackItsGitInfo() throws Exception {
        // The remote result comes back as JSON under MC_OPERATION_REMOTE_CALL_RESULT_JSON. Its
        // branch and commitId must match the follower's GitProperties, which shows the task ran in
        // cluster 2.
        TaskInstance task = await(service.startRemoteDemoTask(2L, DemoTaskType.SIMPLE));
        assertEquals(TaskStatus.SUCCESSFUL, task.getStatus());
        Map<?, ?> gitInfo = JsonUtils.fromJson(task.getContext().get(MC_OPERATION_REMOTE_CALL_RESULT_JSON), Map.class);
        GitProperties git = follower(GitProperties.class);
        assertEquals(List.of(git.getBranch(), git.getCommitId()), List.of(gitInfo.get("branch"), gitInfo.get("commitId")));
        // The one subtask recorded in meta2 is the local demo task that ran on the follower.
        assertEquals(List.of("A local task demo"), meta2().queryForList("SELECT name FROM subtask_instance", String.class));
    }

    @Test
    void successSucceedsWhileFailOrNullFailsTheCallerToo() throws Exception {
        // Both tasks are started before either is awaited, so they run side by side; a null type
        // makes the caller's task fail just as a failing one does.
        TaskInstance success = service.startRemoteDemoTask(2L, DemoTaskType.SUCCESS);
        TaskInstance failure = service.startRemoteDemoTask(2L, null);
        assertEquals(TaskStatus.SUCCESSFUL, await(success).getStatus());
        assertEquals(TaskStatus.FAILED, await(failure).getStatus());
        // meta1 gets one mc_remote_call row per call; ordering by status puts FAILED before
        // SUCCESSFUL.
        assertEquals(List.of("FAILED", "SUCCESSFUL"),
                meta1().queryForList("SELECT status FROM mc_remote_call ORDER BY status", String.class));
    }

    @Test
    void callToItselfIsRefused() {
        // Target id 1 is the leader itself, so the call is refused at once instead of starting a
        // task.
        assertThrows(IllegalArgumentException.class, () -> service.startRemoteDemoTask(1L, DemoTaskType.SUCCESS));
    }

    private TaskInstance await(TaskInstance task) throws InterruptedException {
        // Waits on cluster 1 and passes 30 as awaitEnd's limit.
        return awaitEnd(1, task, 30);
    }
}
