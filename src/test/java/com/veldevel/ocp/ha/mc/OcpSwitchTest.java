/*
 * Tests switchover and failover between two OCP clusters: the leader (cluster 1, metadb meta1) and
 * the follower (cluster 2, metadb meta2). Each test resets both metadbs, registers the follower,
 * then submits the operation as a task. The replication schedulers of both clusters are driven by
 * hand through runRoundsUntil, so copies of each metadb's tables move between them only when the
 * test asks. waitEnd submits a task on one cluster and polls that cluster's TaskInstanceManager
 * between rounds. records turns mc_ocp_cluster into "id role status" strings that are compared
 * with expected lists.
 */
package com.veldevel.ocp.ha.mc;

import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OCP_CLUSTER_FAILOVER_LEADER_ALIVE;
import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_REQUIRE_NO_OB_IN_OPERATION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.ha.mc.scheduler.ReplicationTaskScheduler;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.task.TaskRejectedException;
import org.springframework.jdbc.core.JdbcTemplate;

class OcpSwitchTest extends MultiClusterTestBase {

    /**
     * The mc_ocp_cluster rows expected after the first switchover: cluster 1 is now the follower
     * and cluster 2 the leader, both NORMAL.
     */
    private static final List<String> SWITCHED = List.of("1 FOLLOWER NORMAL", "2 LEADER NORMAL");

    private OcpMultiClusterService service;

    @BeforeEach
    void setUp() {
        // Reset comes before registration so each test starts from the same tables; service comes
        // from the follower's context, so its calls are wrapped in asFollower.
        resetMetadbs();
        registerFollower();
        service = follower(OcpMultiClusterService.class);
    }

    @Test
    void switchoverMakesTheFollowerLeaderAndTheFormerLeaderItsFollowerUnlessAnObClusterIsLocked() throws Exception {
        // An mc_ob_cluster row with a locker_id must make the switchover fail; the row is then
        // deleted so that the next attempt can go ahead.
        meta1().update("INSERT INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id, locker_id)"
                + " VALUES ('obc1', 1, 1, 2)");
        assertFails(MC_OCP_CLUSTER_SWITCHOVER_REQUIRE_NO_OB_IN_OPERATION, () -> asFollower(service::switchover));
        meta1().update("DELETE FROM mc_ob_cluster");
        // a follower copies its leader's tables at each round, run by runRoundsUntil
        for (JdbcTemplate metadb : List.of(meta1(), meta2())) {
            // A one-second interval on every replication task definition, in both metadbs, lets
            // the 200 ms rounds of runRoundsUntil find the tasks due again soon.
            metadb.update("UPDATE mc_replication_task_definition SET interval_seconds = 1");
        }

        // Submitted on cluster 2; once it succeeds, meta2 already holds the swapped roles, while
        // meta1 only catches up through later replication rounds.
        assertEquals(TaskStatus.SUCCESSFUL, waitEnd(2, service::switchover).getStatus());
        assertEquals(SWITCHED, records(meta2()));
        // the follower's copy may still hold a row a round read before the last step; the next round mends it
        runRoundsUntil(() -> records(meta1()).equals(SWITCHED));
        // The former leader's own context now reports FOLLOWER; role2 reads cluster 2's view of
        // itself.
        assertEquals(OcpClusterRole.FOLLOWER,
                leader.getBean(OcpMultiClusterInfoService.class).getInfo().getCurrentOcpInfo().getRole());
        assertEquals(OcpClusterRole.LEADER, role2());

        // Cluster 2 now leads, so a row inserted into meta2 has to reach meta1. Waiting for it
        // proves replication now runs from 2 to 1 before switching back.
        meta2().update("INSERT INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id)"
                + " VALUES ('obc2', 2, 2)");
        runRoundsUntil(() -> meta1().queryForObject("SELECT COUNT(*) FROM mc_ob_cluster", Integer.class) == 1);
        // waitEnd with cluster 1 calls the leader's bean directly, without asFollower.
        assertEquals(TaskStatus.SUCCESSFUL,
                waitEnd(1, leader.getBean(OcpMultiClusterService.class)::switchover).getStatus());
        List<String> back = List.of("1 LEADER NORMAL", "2 FOLLOWER NORMAL");
        assertEquals(back, records(meta1()));
        runRoundsUntil(() -> records(meta2()).equals(back));
    }

    @Test
    void failoverMakesTheFollowerLeaderOnlyWhenTheLeaderIsUnreachableThatThenTurnsOfflineAndIsDeleted()
            throws Exception {
        // While cluster 1's metadb can still be reached, failover is refused with
        // FAILOVER_LEADER_ALIVE.
        assertFails(MC_OCP_CLUSTER_FAILOVER_LEADER_ALIVE, () -> asFollower(service::failover));
        // Cluster 1's recorded metadb URL is pointed at database ocp_meta_none in both metadbs, so
        // the later failover check treats the leader as unreachable.
        String url = leaderParam().getUrl().replace("ocp_meta_1", "ocp_meta_none");
        for (JdbcTemplate metadb : List.of(meta1(), meta2())) {
            metadb.update("UPDATE mc_ocp_cluster SET metadb_url = ? WHERE id = 1", url);
        }

        // After the failover, cluster 2 leads and none of meta2's replication task definitions
        // stays enabled.
        assertEquals(TaskStatus.SUCCESSFUL, waitEnd(2, service::failover).getStatus());
        assertEquals(OcpClusterRole.LEADER, role2());
        assertEquals(0, meta2().queryForObject("SELECT COUNT(*) FROM mc_replication_task_definition WHERE enabled",
                Integer.class));
        // the new leader's heartbeat (each second for cluster 2 here) finds the former leader unreachable
        meta2().update("INSERT INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id)"
                + " VALUES ('obc1', 1, 1)");
        runRoundsUntil(() -> records(meta2()).equals(List.of("1 FOLLOWER OFFLINE", "2 LEADER NORMAL")));
        // Deleting the offline former leader leaves only cluster 2's row in mc_ocp_cluster.
        asFollower(() -> service.delete(1L));
        assertEquals(List.of("2 LEADER NORMAL"), records(meta2()));
        assertEquals(0, meta2().queryForObject("SELECT COUNT(*) FROM mc_ob_cluster", Integer.class));
    }

    private OcpClusterRole role2() {
        // Reads the role that cluster 2 reports for itself, from inside asFollower.
        return asFollower(() -> follower(OcpMultiClusterInfoService.class).getInfo()).getCurrentOcpInfo().getRole();
    }

    private static List<String> records(JdbcTemplate metadb) {
        // One "id role status" string per row in id order, for example "1 FOLLOWER NORMAL".
        return metadb.queryForList("SELECT CONCAT_WS(' ', id, role, status) FROM mc_ocp_cluster ORDER BY id",
                String.class);
    }

    // the task submitted on that OCP cluster (1 or 2), once it ended
    private TaskInstance waitEnd(int ocpClusterId, Supplier<TaskInstance> submit) throws InterruptedException {
        // Any id other than 1 selects the follower's manager.
        TaskInstanceManager manager = ocpClusterId == 1 ? leader.getBean(TaskInstanceManager.class)
                : follower(TaskInstanceManager.class);
        // The submit supplier runs inside asFollower only for cluster 2.
        Long id = (ocpClusterId == 1 ? submit.get() : asFollower(submit)).getId();
        // Rounds continue until the status leaves RUNNING. The status that follows may be FAILED,
        // and the caller checks it. If the task is still running after 600 rounds, the assertTrue
        // in runRoundsUntil fails the test.
        runRoundsUntil(() -> manager.getTaskInstance(id).getStatus() != TaskStatus.RUNNING);
        // The instance is fetched again so that the caller sees its final state.
        return manager.getTaskInstance(id);
    }

    // runs both OCP clusters' replication rounds until done; as on the scheduler, a round refused while the
    // replication threads are busy (beside the scheduler's own rounds) leaves the rest to the next one
    private void runRoundsUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each iteration, so no round runs if it already holds. The wait is
        // at most 600 iterations of 200 ms sleep, about two minutes, plus the time the rounds
        // take.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            // Each iteration runs the leader's round and then the follower's.
            for (ReplicationTaskScheduler scheduler : List.of(leader.getBean(ReplicationTaskScheduler.class),
                    follower(ReplicationTaskScheduler.class))) {
                try {
                    scheduler.scheduleOnce();
                } catch (TaskRejectedException e) {
                    // next round
                }
            }
            Thread.sleep(200);
        }
        // Fails the test if done never became true within the 600 rounds.
        assertTrue(done.getAsBoolean());
    }
}
