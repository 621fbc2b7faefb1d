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

class OcpMultiClusterSyncServiceImplTest extends MultiClusterTestBase {

    private OcpMultiClusterSyncServiceImpl sync;
    private OcpCluster leaderCluster;

    @BeforeEach
    void setUp() {
        resetMetadbs();
        addObCluster(meta2(), "obc2", 10, "PRIMARY");
        registerFollower();
        sync = (OcpMultiClusterSyncServiceImpl) follower(OcpMultiClusterSyncService.class);
        leaderCluster = follower(OcpClusterManager.class).getLeaderOcpCluster();
    }

    // the OB cluster stand-in can't list units yet, so the new tenant has no access points
    @Test
    void initPublishesWhatWasAddedAndSyncsRemoveWhatIsGone() {
        long clusterId = addObCluster(meta2(), "obc2b", 11, "STANDBY");
        meta2().update("INSERT INTO ob_tenant (cluster_id, name, role) VALUES (?, 't2', 'STANDBY')", clusterId);
        meta2().update("INSERT INTO obproxy_cluster (id, name, min_ob_proxy_version) VALUES (5, 'proxy2', '4.3.2.0')");
        meta2().update("INSERT INTO obproxy_server (obproxy_cluster_id, ip, sql_port) VALUES (5, 'proxy-host', 2883)");
        asFollower(sync::init);
        assertEquals(List.of("obc2", "obc2b"), rows("SELECT ob_cluster_name FROM mc_ob_cluster ORDER BY 1"));
        assertEquals(List.of("t2"), rows("SELECT tenant_name FROM mc_ob_tenant WHERE access_points_json IS NULL"));
        assertEquals(List.of("proxy2"), rows("SELECT obproxy_cluster_name FROM mc_obproxy_cluster"));

        meta2().update("DELETE FROM ob_cluster WHERE name = 'obc2b'");
        meta2().update("DELETE FROM obproxy_cluster");
        asFollower(() -> Arrays.<Runnable>asList(() -> sync.syncMcObCluster(leaderCluster),
                () -> sync.syncMcObTenant(leaderCluster), () -> sync.syncMcObProxyCluster(leaderCluster))
                .forEach(Runnable::run));
        assertEquals(List.of("obc2"), rows("SELECT ob_cluster_name FROM mc_ob_cluster"));
        assertEquals(List.of(), rows("SELECT tenant_name FROM mc_ob_tenant"));
        assertEquals(List.of(), rows("SELECT obproxy_cluster_name FROM mc_obproxy_cluster"));
    }

    @Test
    void aSecondPrimaryOfOneNameConflicts() {
        meta1().update("INSERT INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id, type)"
                + " VALUES ('obc9', 90, 1, 'PRIMARY')");
        addObCluster(meta2(), "obc9", 91, "PRIMARY");
        assertFails(MC_OB_CLUSTER_SYNC_FAILED, () -> asFollower(() -> sync.syncMcObCluster(leaderCluster)));
        assertEquals(List.of("obc2", "obc9"), rows("SELECT ob_cluster_name FROM mc_ob_cluster ORDER BY 1"));
    }

    private List<String> rows(String sql) {
        return meta1().queryForList(sql, String.class);
    }
}
