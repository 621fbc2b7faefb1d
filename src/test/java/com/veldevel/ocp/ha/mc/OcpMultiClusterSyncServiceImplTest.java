/*
 * Checks how the follower publishes its local OB clusters, tenants and OBProxy clusters into the
 * leader's mc_ tables. Results are always read from meta1. setUp seeds meta2 with obc2 and
 * registers the follower. It then takes the implementation object from behind the Spring proxy of
 * the sync service and looks up the leader cluster passed to each sync call.
 */
package com.veldevel.ocp.ha.mc;

import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_OB_CLUSTER_SYNC_FAILED;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.AopTestUtils;

class OcpMultiClusterSyncServiceImplTest extends MultiClusterTestBase {

    private OcpMultiClusterSyncServiceImpl sync;
    private OcpCluster leaderCluster;

    @BeforeEach
    void setUp() {
        resetMetadbs();
        addObCluster(meta2(), "obc2", 10, "PRIMARY");
        registerFollower();
        // AopTestUtils.getTargetObject returns the object behind the Spring proxy, typed as
        // OcpMultiClusterSyncServiceImpl, so init and the sync methods are called on it directly.
        sync = AopTestUtils.getTargetObject(follower(OcpMultiClusterSyncService.class));
        // Each sync call below takes this leader cluster as its target.
        leaderCluster = follower(OcpClusterManager.class).getLeaderOcpCluster();
    }

    // obc2b has no servers, so its units can't be listed and the new tenant has no access points
    @Test
    void initPublishesWhatWasAddedAndSyncsRemoveWhatIsGone() {
        long clusterId = addObCluster(meta2(), "obc2b", 11, "STANDBY");
        meta2().update("INSERT INTO ob_tenant (cluster_id, name, role) VALUES (?, 't2', 'STANDBY')", clusterId);
        meta2().update("INSERT INTO obproxy_cluster (id, name, min_ob_proxy_version) VALUES (5, 'proxy2', '4.3.2.0')");
        meta2().update("INSERT INTO obproxy_server (obproxy_cluster_id, ip, sql_port) VALUES (5, 'proxy-host', 2883)");
        // init publishes both OB clusters and proxy2. Tenant t2 is stored with NULL
        // access_points_json.
        asFollower(sync::init);
        assertEquals(List.of("obc2", "obc2b"), rows("SELECT ob_cluster_name FROM mc_ob_cluster ORDER BY 1"));
        assertEquals(List.of("t2"), rows("SELECT tenant_name FROM mc_ob_tenant WHERE access_points_json IS NULL"));
        assertEquals(List.of("proxy2"), rows("SELECT obproxy_cluster_name FROM mc_obproxy_cluster"));

        // With obc2b and every OBProxy cluster deleted locally, each sync must remove the leader
        // rows that no longer exist locally. obc2 stays, while t2 goes with obc2b.
        meta2().update("DELETE FROM ob_cluster WHERE name = 'obc2b'");
        meta2().update("DELETE FROM obproxy_cluster");
        asFollower(() -> Arrays.<Runnable>asList(() -> sync.syncMcObCluster(leaderCluster),
                () -> sync.syncMcObTenant(leaderCluster), () -> sync.syncMcObProxyCluster(leaderCluster))
                .forEach(Runnable::run));
        assertEquals(List.of("obc2"), rows("SELECT ob_cluster_name FROM mc_ob_cluster"));
        assertEquals(List.of(), rows("SELECT tenant_name FROM mc_ob_tenant"));
        assertEquals(List.of(), rows("SELECT obproxy_cluster_name FROM mc_obproxy_cluster"));
    }

    // a primary and its standby cluster share a name; a tenant of a reachable cluster may have no units
    @Test
    void tenantsOfClustersOfOneNameStayAndATenantWithoutUnitsHasNoAccessPoints() {
        long standbyId = addObCluster(meta2(), "obc2", 11, "STANDBY");
        meta2().update("INSERT INTO ob_tenant (cluster_id, name, role) VALUES (?, 't2', 'STANDBY')", standbyId);
        meta2().update("INSERT INTO ob_tenant (cluster_id, name, role) SELECT id, 't1', 'PRIMARY' FROM ob_cluster"
                + " WHERE ob_cluster_id = 10");
        // Syncing twice must still leave t1 and t2 exactly once each, even though both clusters
        // are named obc2.
        asFollower(() -> sync.syncMcObTenant(leaderCluster));
        asFollower(() -> sync.syncMcObTenant(leaderCluster));
        assertEquals(List.of("t1", "t2"), rows("SELECT tenant_name FROM mc_ob_tenant ORDER BY 1"));

        // obc6 gets a running server and a sys credential in meta2, so unlike obc2b its tenant can
        // be queried. Because t6 has no units, the stored access points are the empty JSON array
        // "[]" rather than NULL.
        resetStandinObCluster(161, "obc6", 1610, "127.0.16.1", "pw");
        long clusterId = addObCluster(meta2(), "obc6", 1610, "PRIMARY");
        meta2().update("INSERT INTO ob_server (cluster_id, host_id, ip, sql_port, version, status)"
                + " VALUES (?, 1, '127.0.16.1', 2881, '4.2.1.0', 'RUNNING')", clusterId);
        meta2().update("INSERT INTO ob_tenant (cluster_id, name, role) VALUES (?, 't6', 'PRIMARY')", clusterId);
        meta2().update("INSERT INTO credential (cluster_name, tenant_name, username, password)"
                + " VALUES ('obc6', 'sys', 'root', 'pw')");
        asFollower(() -> sync.syncMcObTenant(leaderCluster));
        assertEquals(List.of("[]"), rows("SELECT access_points_json FROM mc_ob_tenant WHERE tenant_name = 't6'"));
    }

    @Test
    void aSecondPrimaryOfOneNameConflicts() {
        // The leader already has a PRIMARY obc9 owned by cluster 1, and the follower adds its own
        // PRIMARY obc9 with id 91. The sync fails, and the leader keeps only obc2 and its own
        // obc9.
        meta1().update("INSERT INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id, type)"
                + " VALUES ('obc9', 90, 1, 'PRIMARY')");
        addObCluster(meta2(), "obc9", 91, "PRIMARY");
        assertFails(MC_OB_CLUSTER_SYNC_FAILED, () -> asFollower(() -> sync.syncMcObCluster(leaderCluster)));
        assertEquals(List.of("obc2", "obc9"), rows("SELECT ob_cluster_name FROM mc_ob_cluster ORDER BY 1"));
    }

    /**
     * Always queries the leader's metadb meta1.
     */
    private List<String> rows(String sql) {
        return meta1().queryForList(sql, String.class);
    }
}
