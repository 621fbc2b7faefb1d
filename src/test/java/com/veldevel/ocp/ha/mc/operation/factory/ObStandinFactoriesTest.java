package com.veldevel.ocp.ha.mc.operation.factory;

import static com.veldevel.ocp.core.i18n.ErrorCodes.MC_STANDBY_TENANT_CREDENTIAL_NOT_FOUND;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_CLUSTER_CONNECT_FAILED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.ha.mc.OcpMultiClusterSyncService;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;
import com.veldevel.ocp.obsdk.operator.cluster.model.ObServer;
import com.veldevel.ocp.standin.ObStandin;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

// OB cluster "sobc" (OB id 910) of OCP cluster 1: servers .91 and .92, tenant st1 with a unit on each
class ObStandinFactoriesTest extends MultiClusterTestBase {
    @Autowired
    private McObClusterOperatorFactory operatorFactory;
    @Autowired
    private McObTenantAccessorFactory accessorFactory;
    @Autowired
    private OcpMultiClusterSyncService syncService;
    @Autowired
    private OcpClusterManager ocpClusterManager;

    @BeforeEach
    void setUp() {
        resetMetadbs();
        JdbcTemplate ob = ObStandin.jdbc();
        for (String table : List.of("ob_cluster", "ob_server", "ob_tenant", "ob_user", "ob_resource_pool", "ob_unit")) {
            ob.update("DELETE FROM " + table + " WHERE " + (table.equals("ob_cluster") ? "id" : "cluster_id") + " = 91");
        }
        ob.update("INSERT INTO ob_cluster (id, name, ob_cluster_id) VALUES (91, 'sobc', 910)");
        ob.update("INSERT INTO ob_server (cluster_id, svr_ip, sql_port, zone, version) VALUES"
            + " (91, '127.0.0.91', 2881, 'zone1', '4.2.1.0'), (91, '127.0.0.92', 2881, 'zone2', '4.2.1.0')");
        ob.update("INSERT INTO ob_tenant (cluster_id, tenant_id, name, type) VALUES (91, 1, 'sys', 'SYS'),"
            + " (91, 1002, 'st1', 'USER')");
        // Columns by position: cluster, tenant id, user, password, so root of sys (1) has rootPw
        // and root of st1 (1002) has st1Pw, the values the tests later store.
        ob.update("INSERT INTO ob_user VALUES (91, 1, 'root', 'rootPw'), (91, 1002, 'root', 'st1Pw')");
        ob.update("INSERT INTO ob_resource_pool (cluster_id, pool_id, name, tenant_id, zone_list)"
            + " VALUES (91, 1, 'st1_pool', 1002, 'zone1;zone2')");
        ob.update("INSERT INTO ob_unit (cluster_id, unit_id, pool_id, svr_ip) VALUES (91, 1, 1, '127.0.0.91'),"
            + " (91, 2, 1, '127.0.0.92')");
    }

    @Test
    void createObOperatorConnectsAsRootWithTheStoredPassword() {
        // The rootserver list gives both seeded servers, so listServers below should return .91
        // then .92.
        meta1().update("INSERT INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id, type,"
            + " rootserver_json) VALUES ('sobc', 910, 1, 'PRIMARY', ?)",
            "[{\"svrIp\":\"127.0.0.91\",\"sql_port\":2881},{\"svrIp\":\"127.0.0.92\",\"sql_port\":2881}]");
        storePassword("sys", "rootPw");
        assertEquals(List.of("127.0.0.91", "127.0.0.92"),
            operatorFactory.createObOperator("sobc", 910L).cluster().listServers().stream().map(ObServer::getSvrIp)
                .toList());

        meta1().update("UPDATE credential SET password = 'wrong'");
        assertFails(OB_CLUSTER_CONNECT_FAILED, () -> operatorFactory.createObOperator("sobc", 910L));
    }

    @Test
    void createObAccessorLogsInWithThePasswordOfTheTenantsOcpCluster() {
        // OCP tenant 7 maps to st1 (OB tenant 1002) on sobc, reachable only through server .92.
        meta1().update("INSERT INTO mc_ob_tenant (ocp_cluster_id, tenant_id, cluster_name, ob_tenant_id, tenant_name,"
            + " mode, role, access_points_json) VALUES (1, 7, 'sobc', 1002, 'st1', 'MYSQL', 'PRIMARY', ?)",
            "[{\"address\":\"127.0.0.92\",\"port\":2881}]");
        // No credential row has been saved for st1 yet, so the lookup fails before any connection
        // is tried.
        assertFails(MC_STANDBY_TENANT_CREDENTIAL_NOT_FOUND, () -> accessorFactory.createObAccessor(1L, 7L));

        storePassword("st1", "st1Pw");
        assertNotNull(accessorFactory.createObAccessor(1L, 7L));
    }

    @Test
    void syncMcObTenantGivesNewTenantsTheirUnitsAsAccessPoints() {
        long clusterId = addObCluster(meta1(), "sobc", 910, "PRIMARY");
        meta1().update("INSERT INTO ob_server (cluster_id, ip, sql_port, status) VALUES (?, '127.0.0.91', 2881,"
            + " 'RUNNING'), (?, '127.0.0.92', 2881, 'RUNNING')", clusterId, clusterId);
        meta1().update("INSERT INTO ob_tenant (cluster_id, ob_tenant_id, name, role) VALUES (?, 1002, 'st1', 'PRIMARY')",
            clusterId);
        storePassword("sys", "rootPw");
        // Connects to sobc with the sys password just stored; st1 has no mc_ob_tenant row yet, so
        // the sync creates one.
        syncService.syncMcObTenant(ocpClusterManager.getCurrentOcpCluster());
        String accessPoints = meta1().queryForObject("SELECT access_points_json FROM mc_ob_tenant", String.class);
        // setUp put st1's two units on .91 and .92, so both servers are expected as access points.
        assertEquals(List.of(new ObServerAddr("127.0.0.91", 2881), new ObServerAddr("127.0.0.92", 2881)),
            JsonUtils.fromJsonList(accessPoints, ObServerAddr.class));
    }

    /**
     * Saves a root credential for the named tenant of cluster sobc in the metadb of OCP cluster 1.
     */
    private void storePassword(String tenantName, String password) {
        meta1().update("INSERT INTO credential (cluster_name, tenant_name, username, password) VALUES ('sobc', ?,"
            + " 'root', ?)", tenantName, password);
    }
}
