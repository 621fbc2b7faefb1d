/*
 * Tests the multi-cluster operations on OB cluster c1: queries, switchover, failover and
 * disconnecting the standby. setUp clears and refills the ObStandin tables for ids 1101 and 1102
 * and writes c1 into each metadb with addC1. It then registers the follower and lets the leader
 * sync mc_ob_cluster into meta1. Each test calls the follower's service through on2 and waits on
 * cluster 2's task. It then compares ObStandin rows (standin), each metadb's ob_cluster rows
 * (cluster) and meta1's mc_ob_cluster rows (mcRows).
 */
package com.veldevel.ocp.ha.mc.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.ha.mc.McObClusterOperationService;
import com.veldevel.ocp.ha.mc.OcpMultiClusterSyncService;
import com.veldevel.ocp.obops.common.model.CheckResult;
import com.veldevel.ocp.obops.common.param.DisconnectStandbyClusterParam;
import com.veldevel.ocp.standin.ObStandin;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

// OB cluster c1: the primary (OB id 100, stand-in 1101) in OCP cluster 1, the standby (200, 1102) in OCP cluster 2
class McObClusterOperationServiceImplTest extends MultiClusterTestBase {

    /**
     * The ObStandin tables are shared, so setUp deletes only rows with these ids, the names c1 and
     * c1new, and 127.0.11.x hosts.
     */
    private final JdbcTemplate ob = ObStandin.jdbc();
    /**
     * These hold the ob_cluster row ids in meta1 and meta2 that addC1 returns, not the OB ids 100
     * and 200.
     */
    private long primaryId;
    private long standbyId;

    @BeforeEach
    void setUp() {
        resetMetadbs();
        // Rows that refer to a cluster are deleted before the ob_cluster rows themselves.
        for (String table : List.of("ob_server", "ob_tenant", "ob_user", "ob_parameter")) {
            ob.update("DELETE FROM " + table + " WHERE cluster_id IN (1101, 1102)");
        }
        ob.update("DELETE FROM ob_cluster WHERE id IN (1101, 1102) OR name IN ('c1', 'c1new')");
        ob.update("DELETE FROM host_agent_command WHERE host LIKE '127.0.11.%'");
        // primary_id 1101 on row 1102 ties the standby to its primary.
        ob.update("INSERT INTO ob_cluster (id, name, ob_cluster_id, role, primary_id) VALUES"
                + " (1101, 'c1', 100, 'PRIMARY', NULL), (1102, 'c1', 200, 'STANDBY', 1101)");
        ob.update("INSERT INTO ob_server (cluster_id, svr_ip, zone, version) VALUES"
                + " (1101, '127.0.11.1', 'z1', '3.2.4.0'), (1102, '127.0.11.2', 'z1', '3.2.4.0')");
        ob.update("INSERT INTO ob_tenant (cluster_id, tenant_id, name, type) VALUES (1101, 1, 'sys', 'SYS'),"
                + " (1102, 1, 'sys', 'SYS')");
        ob.update("INSERT INTO ob_user (cluster_id, tenant_id, username, password) VALUES (1101, 1, 'root', 'pw'),"
                + " (1102, 1, 'root', 'pw')");
        primaryId = addC1(meta1(), 100, "PRIMARY", "127.0.11.1");
        standbyId = addC1(meta2(), 200, "STANDBY", "127.0.11.2");
        // The proxyro credential exists only in meta2; the disconnect test expects it to appear
        // under c1new next to root.
        meta2().update("INSERT INTO credential (cluster_name, tenant_name, username, password)"
                + " VALUES ('c1', 'sys', 'proxyro', 'roPw')");
        registerFollower();
        // The sync is run as cluster 1's current OCP cluster and fills meta1's mc_ob_cluster with
        // one row per side, which mcRows reads.
        leader.getBean(OcpMultiClusterSyncService.class)
                .syncMcObCluster(leader.getBean(OcpClusterManager.class).getCurrentOcpCluster());
    }

    @Test
    void queriesPlaceEachClusterOfTheGroupInItsOcpCluster() {
        // Seen from cluster 2, the standby is multi-cluster, its primary is in another OCP
        // cluster, and c1 is found both by name and by id.
        assertEquals(List.of(true, true, true, true), on2(s -> List.of(s.isMultiCluster(standbyId),
                s.isPrimaryInOtherCluster(standbyId), s.inMultiClusters("c1"), s.inMultiClusters(standbyId))));
        // Local is the standby (200), remote and primary are 100, the standbys are 200, and the
        // full group is both ids, sorted by ids.
        assertEquals(List.of(List.of(200L), List.of(100L), List.of(100L), List.of(200L), List.of(100L, 200L)),
                on2(s -> List.of(ids(s.getLocalMcObClusters(standbyId)), ids(s.getRemoteMcObClusters(standbyId)),
                        ids(List.of(s.getPrimaryMcObCluster(standbyId))), ids(s.getStandbyMcObClusters(standbyId)),
                        ids(s.getAllPrimaryStandbyMcObClustersWithId(standbyId)))));
        // The primary's mc row resolves to the ob_cluster row in meta1 that addC1 returned.
        assertEquals(primaryId, on2(s -> s.getObCluster(s.getPrimaryMcObCluster(standbyId))).getId());
        // Id 0 matches no cluster and is refused with COMMON_ILLEGAL_ARGUMENT.
        assertFails(ErrorCodes.COMMON_ILLEGAL_ARGUMENT, () -> on2(s -> s.isMultiCluster(0L)));
    }

    @Test
    void switchoverSwapsTheRolesInObAndInBothMetadbs() throws Exception {
        assertTrue(on2(s -> s.switchoverPreCheck(standbyId)).getResult().isValid());
        assertEquals(TaskStatus.SUCCESSFUL, await(on2(s -> s.switchover(standbyId))));
        // After the swap, ObStandin row 1101 is a standby of 1102, and 1102 is a primary with no
        // primary_id.
        assertEquals(List.of("c1 STANDBY 1102", "c1 PRIMARY -"), standin());
        assertEquals(List.of("c1 STANDBY RUNNING"), cluster(meta1()));
        assertEquals(List.of("c1 PRIMARY RUNNING"), cluster(meta2()));
        assertEquals(List.of("c1 100 1 STANDBY", "c1 200 2 PRIMARY"), mcRows());
    }

    @Test
    void aStandbyOutOfSyncFailsTheSwitchoverPreCheck() {
        // Disabling the standby in ObStandin makes the pre-check invalid with that message.
        // switchover itself then refuses with PRECHECK_FAILED, so it runs the same check first.
        ob.update("UPDATE ob_cluster SET status = 'DISABLED' WHERE id = 1102");
        CheckResult result = on2(s -> s.switchoverPreCheck(standbyId)).getResult();
        assertEquals(List.of(false, List.of("OB cluster sync status invalid: c1, 200, VALID")),
                List.of(result.isValid(), result.getMessages()));
        assertFails(ErrorCodes.OB_CLUSTER_SWITCH_CLUSTER_PRECHECK_FAILED, () -> on2(s -> s.switchover(standbyId)));
    }

    @Test
    void failoverPromotesTheStandbyAndAbandonsTheUnreachablePrimary() throws Exception {
        // The primary is marked UNAVAILABLE in meta1 and its server INACTIVE in ObStandin, which
        // lets the failover pre-check pass.
        meta1().update("UPDATE ob_cluster SET status = 'UNAVAILABLE'");
        ob.update("UPDATE ob_server SET status = 'INACTIVE' WHERE cluster_id = 1101");
        assertTrue(on2(s -> s.failoverPreCheck(standbyId)).getResult().isValid());
        assertEquals(TaskStatus.SUCCESSFUL, await(on2(s -> s.failover(standbyId))));
        // Both ObStandin rows end up primaries without a primary_id. meta1 keeps c1 as ABANDONED,
        // and mc_ob_cluster keeps only the promoted cluster's row.
        assertEquals(List.of("c1 PRIMARY -", "c1 PRIMARY -"), standin());
        assertEquals(List.of("c1 PRIMARY ABANDONED"), cluster(meta1()));
        assertEquals(List.of("c1 PRIMARY RUNNING"), cluster(meta2()));
        assertEquals(List.of("c1 200 2 PRIMARY"), mcRows());
        assertEquals(1, meta2().queryForObject("SELECT COUNT(*) FROM subtask_instance WHERE name = 'Remove standby"
                + " cluster' AND status = 'SUCCESSFUL'", Integer.class));
    }

    @Test
    void disconnectLeavesTheStandbyAPrimaryOfItsOwnUnderTheNewName() throws Exception {
        // A proxy link to c1 in meta2 and its copy in meta1's mc_ob_link; the disconnect must
        // remove both.
        meta2().update("INSERT INTO ob_link (obproxy_cluster_id, ob_cluster_name) VALUES (5, 'c1')");
        meta1().update("INSERT INTO mc_ob_link (ocp_cluster_id, obproxy_cluster_id, ob_cluster_name) VALUES (2, 5, 'c1')");
        DisconnectStandbyClusterParam param = new DisconnectStandbyClusterParam();
        // Without a new cluster name the pre-check is refused.
        assertFails(ErrorCodes.COMMON_ILLEGAL_ARGUMENT, () -> on2(s -> s.disconnectStandbyClusterPreCheck(standbyId, param)));
        param.setNewClusterName("c1new");
        assertTrue(on2(s -> s.disconnectStandbyClusterPreCheck(standbyId, param)).getResult().isValid());
        assertEquals(TaskStatus.SUCCESSFUL, await(on2(s -> s.disconnectStandbyCluster(standbyId, param))));
        // The ObStandin row 1102 keeps its id but is renamed c1new and becomes a primary with no
        // primary_id.
        assertEquals(List.of("c1 PRIMARY -", "c1new PRIMARY -"), standin());
        assertEquals(List.of("c1new PRIMARY RUNNING"), cluster(meta2()));
        assertEquals(List.of("c1 100 1 PRIMARY", "c1new 200 2 PRIMARY"), mcRows());
        // Both credentials, root from addC1 and proxyro from setUp, now sit under the new name.
        assertEquals(List.of("proxyro", "root"), meta2().queryForList("SELECT username FROM credential"
                + " WHERE cluster_name = 'c1new' ORDER BY 1", String.class));
        assertEquals(List.of(0, 0), List.of(count(meta2(), "ob_link"), count(meta1(), "mc_ob_link")));
        // The standby's obconfig_url parameter names c1new, and a REFRESH_CONFIG command is queued
        // for its host.
        assertEquals(List.of("http://localhost:8081/services?Action=ObRootServiceInfo&ObCluster=c1new", "REFRESH_CONFIG"),
                List.of(ob.queryForObject("SELECT value FROM ob_parameter WHERE cluster_id = 1102"
                        + " AND name = 'obconfig_url'", String.class), ob.queryForObject("SELECT command FROM"
                        + " host_agent_command WHERE host = '127.0.11.2'", String.class)));
    }

    // c1 (RUNNING, 3.2.4.0) with its server on host 1 and root's password in that metadb; returns its id there
    private static long addC1(JdbcTemplate metadb, long obClusterId, String type, String ip) {
        // rootserver_json lists the given IP at port 2881.
        metadb.update("INSERT INTO ob_cluster (ob_cluster_id, name, ob_version, type, status, rootserver_json)"
                + " VALUES (?, 'c1', '3.2.4.0', ?, 'RUNNING', ?)", obClusterId, type,
                "[{\"svrIp\":\"" + ip + "\",\"sql_port\":2881}]");
        // MAX(id) relies on the new row having the largest id in that metadb.
        long id = metadb.queryForObject("SELECT MAX(id) FROM ob_cluster", Long.class);
        metadb.update("INSERT INTO ob_server (cluster_id, host_id, ip, sql_port, version, status)"
                + " VALUES (?, 1, ?, 2881, '3.2.4.0', 'RUNNING')", id, ip);
        metadb.update("INSERT INTO credential (cluster_name, tenant_name, username, password) VALUES ('c1', 'sys', 'root', 'pw')");
        return id;
    }

    private static <T> T on2(Function<McObClusterOperationService, T> call) {
        // Runs the call on cluster 2's service inside asFollower.
        return asFollower(() -> call.apply(follower(McObClusterOperationService.class)));
    }

    private TaskStatus await(TaskInstance task) throws InterruptedException {
        // Waits on cluster 2, with 60 as awaitEnd's limit.
        return awaitEnd(2, task, 60).getStatus();
    }

    private static List<Long> ids(List<McObCluster> clusters) {
        // The ids are sorted so that the order the service returns clusters in does not affect the
        // assertions.
        return clusters.stream().map(McObCluster::getObClusterId).sorted().collect(Collectors.toList());
    }

    private List<String> standin() {
        // IFNULL shows a missing primary_id as '-'.
        return ob.queryForList("SELECT CONCAT_WS(' ', name, role, IFNULL(primary_id, '-')) FROM ob_cluster"
                + " WHERE id IN (1101, 1102) ORDER BY id", String.class);
    }

    private static List<String> cluster(JdbcTemplate metadb) {
        // There is no ORDER BY; each check here expects a single row.
        return metadb.queryForList("SELECT CONCAT_WS(' ', name, type, status) FROM ob_cluster", String.class);
    }

    private List<String> mcRows() {
        // Rows are ordered by the whole string, which starts with the cluster name.
        return meta1().queryForList("SELECT CONCAT_WS(' ', ob_cluster_name, ob_cluster_id, ocp_cluster_id, type)"
                + " FROM mc_ob_cluster ORDER BY 1", String.class);
    }

    private static int count(JdbcTemplate metadb, String table) {
        return metadb.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class);
    }
}
