/*
 * Drives OcpMultiClusterService on two OCP instances from MultiClusterTestBase. The leader is
 * cluster 1 with metadb meta1, and the follower is cluster 2 with meta2. setUp resets both metadbs
 * and seeds meta2 with OB cluster obc2, tenant t1 and OBProxy cluster proxy2. Registration is
 * expected to copy these into the leader's mc_ tables. Follower-side calls are mostly wrapped in
 * asFollower. Results are checked by reading rows straight from the metadbs with JdbcTemplate, so
 * each test follows the state changes across both databases.
 */
package com.veldevel.ocp.ha.mc;

import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OB_CLUSTER_LOCKED;
import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OB_CLUSTER_LOCK_FAILED;
import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OB_TENANT_SERVICE_NAME_CONFLICT;
import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OCP_CLUSTER_ALREADY_REGISTERED;
import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OCP_CLUSTER_CONNECT_FAILED;
import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OCP_CLUSTER_DELETE_CLUSTER_TARGET_SHOULD_BE_OFFLINE;
import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OCP_CLUSTER_LEAVE_LEADER_UNSUPPORTED;
import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OCP_CLUSTER_VERSION_NOT_MATCH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.core.common.OcpClusterView;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.enums.RegisterStatus;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.ha.mc.model.CurrentOcpClusterView;
import com.veldevel.ocp.ha.mc.model.OcpOperationPreCheckResult;
import com.veldevel.ocp.ha.mc.model.RegisterOcpClusterParam;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class OcpMultiClusterServiceImplTest extends MultiClusterTestBase {

    private OcpMultiClusterService leaderService;
    private OcpMultiClusterService followerService;
    /**
     * Metadb id of tenant t1 in meta2, used to build the McObTenant that is locked and unlocked.
     */
    private long tenantId;

    // cluster 2 manages OB cluster obc2 (ob id 10) with tenant t1, and OBProxy cluster proxy2
    @BeforeEach
    void setUp() {
        resetMetadbs();
        leaderService = leader.getBean(OcpMultiClusterService.class);
        followerService = follower(OcpMultiClusterService.class);
        // addObCluster returns the new ob_cluster row id, which becomes the tenant's cluster_id.
        long clusterId = addObCluster(meta2(), "obc2", 10, "PRIMARY");
        meta2().update("INSERT INTO ob_tenant (cluster_id, ob_tenant_id, name, role) VALUES (?, 1001, 't1', 'PRIMARY')",
                clusterId);
        // setUp inserts exactly one tenant, so queryForObject gets a single id.
        tenantId = meta2().queryForObject("SELECT id FROM ob_tenant", Long.class);
        meta2().update("INSERT INTO obproxy_cluster (id, name, min_ob_proxy_version) VALUES (5, 'proxy2', '4.3.2.0')");
        meta2().update("INSERT INTO obproxy_server (obproxy_cluster_id, ip, sql_port) VALUES (5, 'proxy-host', 2883)");
    }

    @Test
    void registerJoinsTheLeaderWithItsClustersTenantsAndProxies() {
        registerFollower();
        // After registering, each metadb lists both clusters, 1 and 2.
        assertEquals(List.of(1L, 2L), ids(meta1()));
        assertEquals(List.of(1L, 2L), ids(meta2()));
        assertEquals(RegisterStatus.REGISTERED,
                follower(OcpClusterManager.class).getLocalOcpClusterStatus().getRegisterStatus());
        assertEquals(List.of("obc2"),
                names(meta1(), "SELECT ob_cluster_name FROM mc_ob_cluster WHERE ocp_cluster_id = 2"));
        assertEquals(List.of("t1"),
                names(meta1(), "SELECT tenant_name FROM mc_ob_tenant WHERE ocp_cluster_id = 2"));
        assertEquals(List.of("proxy2"),
                names(meta1(), "SELECT obproxy_cluster_name FROM mc_obproxy_cluster WHERE ocp_cluster_id = 2"));
        // Registering again gives MC_OCP_CLUSTER_ALREADY_REGISTERED.
        assertFails(MC_OCP_CLUSTER_ALREADY_REGISTERED, this::registerFollower);
    }

    @Test
    void registerRefusesAnUnreachableLeaderOneOfAnotherVersionOrAServiceNameInUse() {
        RegisterOcpClusterParam unreachable = leaderParam();
        // Only the metadb name in the URL changes, to one that does not exist, so connecting
        // fails.
        unreachable.setUrl(unreachable.getUrl().replace("ocp_meta_1", "ocp_meta_none"));
        assertFails(MC_OCP_CLUSTER_CONNECT_FAILED, () -> asFollower(() -> followerService.register(unreachable)));
        // The leader's recorded version becomes 4.3.1, which gives a version mismatch. The leader
        // still lists only cluster 1, so the failed attempts add no row.
        meta1().update("UPDATE mc_ocp_cluster SET version = '4.3.1' WHERE id = 1");
        assertFails(MC_OCP_CLUSTER_VERSION_NOT_MATCH, this::registerFollower);
        assertEquals(List.of(1L), ids(meta1()));

        // The version is restored so only the service-name check can fail. The leader's tenant t0
        // gets service name svc1 and is synced into mc_ob_tenant, then the follower's tenant takes
        // the same name.
        meta1().update("UPDATE mc_ocp_cluster SET version = '4.3.2' WHERE id = 1");
        long clusterId = addObCluster(meta1(), "obc1", 20, "PRIMARY");
        meta1().update("INSERT INTO ob_tenant (cluster_id, ob_tenant_id, name, role, service_name, service_name_status)"
                + " VALUES (?, 1001, 't0', 'PRIMARY', 'svc1', 'VALID')", clusterId);
        leader.getBean(OcpMultiClusterSyncService.class).syncMcObTenant(
                leader.getBean(OcpClusterManager.class).getCurrentOcpCluster());
        meta2().update("UPDATE ob_tenant SET service_name = 'svc1', service_name_status = 'VALID'");
        assertFails(MC_OB_TENANT_SERVICE_NAME_CONFLICT, this::registerFollower);
    }

    @Test
    void followerViewCarriesLeaderAndAllClustersWithoutConnectProperties() {
        registerFollower();
        CurrentOcpClusterView view = asFollower(followerService::getCurrentOcpCluster);
        assertEquals(RegisterStatus.REGISTERED, view.getRegisterStatus());
        assertEquals(1L, view.getLeaderOcpCluster().getId());
        assertTrue(view.getLeaderOcpCluster().getConnectable());
        // The view reports the leader as connectable but carries no connect properties for the
        // leader or any listed cluster.
        assertNull(view.getLeaderOcpCluster().getConnectProperties());
        assertEquals(List.of(1L, 2L), view.getOcpClustersFromLocal().stream().map(OcpCluster::getId).sorted().toList());
        assertTrue(view.getOcpClustersFromLocal().stream().allMatch(c -> c.getConnectProperties() == null));
        // The leader's own view has no leader cluster.
        assertNull(leaderService.getCurrentOcpCluster().getLeaderOcpCluster());
        assertEquals(List.of(1L, 2L), leaderService.listAllOcpClusters().stream().map(OcpClusterView::getId).sorted()
                .toList());
    }

    @Test
    void locksAreHeldInTheLeaderAndBlockLeaveUntilReleased() {
        registerFollower();
        List<McObCluster> clusters = List.of(obc2());
        McObTenant tenant = new McObTenant();
        tenant.setClusterName("obc2");
        tenant.setTenantId(tenantId);
        // cluster 1's tenant of the same OB cluster name and metadb id is not this cluster's to lock
        meta1().update("INSERT INTO mc_ob_tenant (ocp_cluster_id, tenant_id, cluster_name) VALUES (1, ?, 'obc2')",
                tenantId);
        // After locking, the leader's single mc_ob_cluster row has locker 2. Ordered by
        // ocp_cluster_id, the tenant lockers are null for cluster 1's row and 2 for cluster 2's.
        asFollower(() -> followerService.lockObClusters(clusters));
        asFollower(() -> followerService.lockObTenants(List.of(tenant)));
        assertEquals(2L, meta1().queryForObject("SELECT locker_id FROM mc_ob_cluster", Long.class));
        assertEquals(Arrays.asList(null, 2L),
                meta1().queryForList("SELECT locker_id FROM mc_ob_tenant ORDER BY ocp_cluster_id", Long.class));
        // The leader cannot lock a cluster the follower holds, and the follower cannot leave while
        // it holds locks.
        assertFails(MC_OB_CLUSTER_LOCK_FAILED, () -> leaderService.lockObClusters(clusters));
        assertFails(MC_OB_CLUSTER_LOCKED, () -> asFollower(followerService::leave));

        asFollower(() -> followerService.unlockObClusters(clusters));
        asFollower(() -> followerService.unlockObTenants(List.of(tenant)));
        assertNull(meta1().queryForObject("SELECT locker_id FROM mc_ob_cluster", Long.class));
        // MAX over every tenant row is null only when no row still has a locker.
        assertNull(meta1().queryForObject("SELECT MAX(locker_id) FROM mc_ob_tenant", Long.class));
    }

    @Test
    void leaveRemovesTheFollowerFromTheLeaderAndTheOthersFromItself() {
        registerFollower();
        // meta2 gets a row for the leader's OB cluster. After leave, meta2 has no mc_ob_cluster
        // rows, so leave also clears other clusters' records from the follower.
        meta2().update("INSERT INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id) VALUES ('obc1', 1, 1)");
        // Leave is rejected on the leader.
        assertFails(MC_OCP_CLUSTER_LEAVE_LEADER_UNSUPPORTED, leaderService::leave);
        asFollower(followerService::leave);
        assertEquals(List.of(1L), ids(meta1()));
        assertEquals(List.of(), names(meta1(), "SELECT tenant_name FROM mc_ob_tenant"));
        assertEquals(List.of(), names(meta1(), "SELECT ob_cluster_name FROM mc_ob_cluster"));
        assertEquals(List.of(2L), ids(meta2()));
        assertEquals(List.of(), names(meta2(), "SELECT ob_cluster_name FROM mc_ob_cluster"));
        assertEquals(RegisterStatus.UNREGISTERED,
                follower(OcpClusterManager.class).getLocalOcpClusterStatus().getRegisterStatus());
    }

    @Test
    void leaderDeletesAnAbandonedFollowerButNotANormalOne() {
        registerFollower();
        // A NORMAL follower cannot be deleted. Once marked ABANDONED it can, and its OCP cluster
        // row goes along with its tenant, OBProxy cluster and OB cluster rows.
        assertFails(MC_OCP_CLUSTER_DELETE_CLUSTER_TARGET_SHOULD_BE_OFFLINE, () -> leaderService.delete(2L));
        meta1().update("UPDATE mc_ocp_cluster SET status = 'ABANDONED' WHERE id = 2");
        leaderService.delete(2L);
        assertEquals(List.of(1L), ids(meta1()));
        assertEquals(List.of(), names(meta1(), "SELECT tenant_name FROM mc_ob_tenant"));
        assertEquals(List.of(), names(meta1(), "SELECT obproxy_cluster_name FROM mc_obproxy_cluster"));
        assertEquals(List.of(), names(meta1(), "SELECT ob_cluster_name FROM mc_ob_cluster"));
    }

    @Test
    void preChecksPassOrCarryTheLocalizedMessages() {
        registerFollower();
        // With no locks and a live leader, leave and switchover pass, while failover reports that
        // leader 1 is still alive.
        assertEquals(List.of(), asFollower(followerService::leavePreCheck).getErrorMessages());
        assertEquals(List.of(), asFollower(followerService::switchoverPreCheck).getErrorMessages());
        assertEquals(List.of("Multi-cluster OCP cluster failover leader alive: 1"),
                asFollower(followerService::failoverPreCheck).getErrorMessages());
        // Deleting the live follower 2 gives both messages, in this order.
        assertEquals(List.of("Multi-cluster OCP cluster delete cluster target should be offline: 2",
                "Multi-cluster OCP cluster delete cluster leader of target should have changed: 2, 2"),
                leaderService.deletePreCheck(2L).getErrorMessages());

        // Locking obc2 makes leave report the lock and switchover report obc2 as in operation.
        asFollower(() -> followerService.lockObClusters(List.of(obc2())));
        assertEquals(List.of("Multi-cluster OB cluster locked: 2, 1"),
                asFollower(followerService::leavePreCheck).getErrorMessages());
        assertEquals(List.of("Multi-cluster OCP cluster switchover require no OB in operation: [obc2]"),
                asFollower(followerService::switchoverPreCheck).getErrorMessages());
        // The follower's record of the leader now points at a metadb that does not exist. Failover
        // passes, and switchover gives one message, checked only by its prefix.
        meta2().update("UPDATE mc_ocp_cluster SET metadb_url = ? WHERE id = 1",
                leaderParam().getUrl().replace("ocp_meta_1", "ocp_meta_none"));
        assertEquals(List.of(), asFollower(followerService::failoverPreCheck).getErrorMessages());
        List<String> unreachable = asFollower(followerService::switchoverPreCheck).getErrorMessages();
        assertEquals(List.of(true), unreachable.stream()
                .map(m -> m.startsWith("Multi-cluster OCP cluster switchover leader not connectable")).toList());
        meta1().update("UPDATE mc_ocp_cluster SET status = 'ABANDONED' WHERE id = 2");
        // Once target 2 is ABANDONED, deletePreCheck reports nothing.
        assertEquals(List.of(), leaderService.deletePreCheck(2L).getErrorMessages());

        // without a leader record, then without its own, a precheck reports it
        meta2().update("DELETE FROM mc_ocp_cluster WHERE id = 1");
        assertEquals(List.of("Multi-cluster OCP cluster leader not found"),
                asFollower(followerService::leavePreCheck).getErrorMessages());
        assertEquals(List.of("Multi-cluster OCP cluster leader not found"),
                asFollower(followerService::switchoverPreCheck).getErrorMessages());
        // With no mc_ocp_cluster rows in meta2, each of the four prechecks reports the same
        // message.
        meta2().update("DELETE FROM mc_ocp_cluster");
        for (Supplier<OcpOperationPreCheckResult> check : List.<Supplier<OcpOperationPreCheckResult>>of(
                followerService::leavePreCheck, followerService::switchoverPreCheck,
                followerService::failoverPreCheck, () -> followerService.deletePreCheck(1L))) {
            assertEquals(List.of("Multi-cluster OCP cluster current not found"),
                    asFollower(check).getErrorMessages());
        }
    }

    /**
     * Matches setUp's cluster: name obc2 and OB cluster id 10.
     */
    private static McObCluster obc2() {
        McObCluster cluster = new McObCluster();
        cluster.setObClusterName("obc2");
        cluster.setObClusterId(10L);
        return cluster;
    }

    private static List<Long> ids(JdbcTemplate metadb) {
        // Ordered by id so the lists compare as [1, 2].
        return metadb.queryForList("SELECT id FROM mc_ocp_cluster ORDER BY id", Long.class);
    }

    private static List<String> names(JdbcTemplate metadb, String sql) {
        return metadb.queryForList(sql, String.class);
    }
}
