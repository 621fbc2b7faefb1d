/*
 * Tests copying of the leader's multi-cluster tables into the follower metadb, each test starting
 * from reset metadbs with cluster 2 registered. One test runs a single scheduler round and checks
 * that only enabled, due tables are copied and rescheduled. The other starts a second cluster-2
 * process with a one-second interval and waits for a leader change to reach ocp_meta_2 without any
 * manual round.
 */
package com.veldevel.ocp.core.mc.replication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.OcpApplication;
import com.veldevel.ocp.ha.mc.scheduler.ReplicationTaskScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

class ReplicationTest extends MultiClusterTestBase {

    private static final String NEXT_TIMES = "SELECT table_name, next_schedule_time FROM mc_replication_task_definition";

    @Test
    void scheduleOnceCopiesTheEnabledDueTablesOfTheLeader() {
        resetMetadbs();
        registerFollower();
        // Registration leaves five definitions enabled; the test then disables one table and
        // postpones another, so each reason for skipping is covered.
        assertEquals(5, meta2().queryForObject("SELECT COUNT(*) FROM mc_replication_task_definition WHERE enabled",
                Integer.class));
        meta2().update("UPDATE mc_replication_task_definition SET enabled = FALSE WHERE table_name = 'mc_ob_cluster'");
        meta2().update("UPDATE mc_replication_task_definition SET next_schedule_time = UNIX_TIMESTAMP() + 3600"
                + " WHERE table_name = 'mc_obproxy_cluster'");
        // These leader changes would come over in a copy: a rename, plus rows in the two tables
        // that must stay uncopied.
        meta1().update("UPDATE mc_ocp_cluster SET name = 'ocp-1-renamed' WHERE id = 1");
        meta1().update("INSERT INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id) VALUES ('c', 1, 1)");
        meta1().update("INSERT INTO mc_obproxy_cluster (ocp_cluster_id, obproxy_cluster_id) VALUES (1, 1)");
        Map<String, Object> before = nextTimes();
        long start = System.currentTimeMillis() / 1000;

        asFollower(() -> follower(ReplicationTaskScheduler.class).scheduleOnce());

        // Waits until the follower's mc_ocp_cluster row has a next schedule time, the sign that
        // its copy ran.
        await(() -> nextTimes().get("mc_ocp_cluster") != null);
        assertEquals("ocp-1-renamed", meta2().queryForObject("SELECT name FROM mc_ocp_cluster WHERE id = 1",
                String.class));
        // Schedule times are seconds since the epoch; the copied table is rescheduled at least ten
        // seconds after the start.
        assertTrue(((Number) nextTimes().get("mc_ocp_cluster")).longValue() >= start + 10);
        for (String table : new String[] {"mc_ob_cluster", "mc_obproxy_cluster"}) {
            // The disabled and postponed tables stay empty and keep the next times recorded before
            // the round.
            assertEquals(0, meta2().queryForObject("SELECT COUNT(*) FROM " + table, Integer.class), table);
            assertEquals(before.get(table), nextTimes().get(table), table);
        }
    }

    // a second process of cluster 2, its interval row set to the short setting it starts with
    @Test
    void aFollowerStartedWithAShortIntervalFollowsTheLeaderByItself() {
        resetMetadbs();
        registerFollower();
        // The interval row matches the one-second argument below, and the finally block restores
        // the leader's setting for later tests.
        setReplicationInterval("1");
        String url = leader.getEnvironment().getProperty("spring.datasource.url").replace("ocp_meta_1", "ocp_meta_2");
        // A separate context on its own site port. try-with-resources closes it, which leaves the
        // base class's shared follower running.
        try (ConfigurableApplicationContext follower = new SpringApplicationBuilder(OcpApplication.class).run(
                "--spring.datasource.url=" + url, "--ocp.cluster.id=2", "--ocp.cluster.name=ocp-2",
                "--ocp.cluster.role=FOLLOWER", "--ocp.site.url=http://localhost:8082",
                "--ocp.multi-cluster.replication.interval.seconds=1", "--spring.main.keep-alive=false")) {
            meta1().update("UPDATE mc_ocp_cluster SET name = 'ocp-1-renamed' WHERE id = 1");
            // queryForList returns an empty list while the row is missing, so polling continues
            // instead of throwing.
            await(() -> meta2().queryForList("SELECT name FROM mc_ocp_cluster WHERE id = 1", String.class)
                    .contains("ocp-1-renamed"));
        } finally {
            setReplicationInterval(leader.getEnvironment().getProperty("ocp.multi-cluster.replication.interval.seconds"));
        }
    }

    private void setReplicationInterval(String seconds) {
        meta2().update("UPDATE ocp_cluster_config SET current_value = ?"
                + " WHERE name = 'ocp.multi-cluster.replication.interval.seconds'", seconds);
    }

    private Map<String, Object> nextTimes() {
        Map<String, Object> times = new HashMap<>();
        meta2().query(NEXT_TIMES, rs -> {
            times.put(rs.getString(1), rs.getObject(2));
        });
        return times;
    }

    private static void await(BooleanSupplier condition) {
        // Checks every 200 ms for up to 20 seconds. An interrupt is rethrown unchecked so that
        // callers need no throws clause.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
