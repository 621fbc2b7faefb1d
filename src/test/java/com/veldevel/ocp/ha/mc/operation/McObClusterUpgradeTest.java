package com.veldevel.ocp.ha.mc.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.ha.mc.McObClusterOperationService;
import com.veldevel.ocp.ha.mc.OcpMultiClusterSyncService;
import com.veldevel.ocp.obops.common.model.UpgradeNode;
import com.veldevel.ocp.obops.common.model.UpgradePath;
import com.veldevel.ocp.obops.common.param.UpgradeObClusterParam;
import com.veldevel.ocp.standin.ObStandin;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

// OB cluster c1 at 4.2.1.0: the primary (OB id 100, stand-in 1201, zones z1 and z2) in OCP cluster 1, the standby
// (200, 1202, zone z1) in OCP cluster 2; each OCP cluster holds the packages of 4.2.2.0 and 4.3.0.0
class McObClusterUpgradeTest extends MultiClusterTestBase {

    /**
     * The ObStandin tables are shared, so setUp removes only rows with ids 1201 and 1202, the name
     * c1, and 127.0.12.x hosts.
     */
    private final JdbcTemplate ob = ObStandin.jdbc();
    private long primaryId;
    private long standbyId;

    @BeforeEach
    void setUp() {
        resetMetadbs();
        for (String table : List.of("ob_server", "ob_tenant", "ob_user", "ob_parameter")) {
            ob.update("DELETE FROM " + table + " WHERE cluster_id IN (1201, 1202)");
        }
        ob.update("DELETE FROM ob_cluster WHERE id IN (1201, 1202) OR name = 'c1'");
        ob.update("DELETE FROM host_agent_command WHERE host LIKE '127.0.12.%'");
        // Both rows carry edition 'ce', the same edition the package names hold.
        ob.update("INSERT INTO ob_cluster (id, name, ob_cluster_id, role, primary_id, edition) VALUES"
                + " (1201, 'c1', 100, 'PRIMARY', NULL, 'ce'), (1202, 'c1', 200, 'STANDBY', 1201, 'ce')");
        // The primary has two servers, in z1 and z2; the standby has one, in z1. These become the
        // zone lists of each rpm.
        ob.update("INSERT INTO ob_server (cluster_id, svr_ip, zone, version) VALUES (1201, '127.0.12.1', 'z1',"
                + " '4.2.1.0'), (1201, '127.0.12.2', 'z2', '4.2.1.0'), (1202, '127.0.12.3', 'z1', '4.2.1.0')");
        for (int id : List.of(1201, 1202)) {
            ob.update("INSERT INTO ob_tenant (cluster_id, tenant_id, name, type) VALUES (?, 1, 'sys', 'SYS')", id);
            ob.update("INSERT INTO ob_user (cluster_id, tenant_id, username, password) VALUES (?, 1, 'root', 'pw')", id);
        }
        // Set before the upgrade; the upgrade test expects it to be True again afterwards.
        ob.update("INSERT INTO ob_parameter (cluster_id, name, value) VALUES (1201, 'enable_rebalance', 'True')");
        primaryId = addC1(meta1(), 100, "PRIMARY", "127.0.12.1", "127.0.12.2");
        standbyId = addC1(meta2(), 200, "STANDBY", "127.0.12.3");
        registerFollower();
        leader.getBean(OcpMultiClusterSyncService.class)
                .syncMcObCluster(leader.getBean(OcpClusterManager.class).getCurrentOcpCluster());
    }

    @Test
    void thePathGoesThroughEachPackagedVersionWithThePackagesOfBothOcpClusters() {
        UpgradePath path = service().getUpgradePath(primaryId, param("4.3.0.0"));
        assertEquals(List.of("4.2.2.0", "4.3.0.0"), path.getPath().stream().map(UpgradeNode::getObVersion).toList());
        // Each node has one rpm entry per OCP cluster, written as "ocpClusterId clusterId [rpm
        // [zones]]". The primary's entry covers z1 and z2, the standby's only z1.
        assertEquals(List.of("1 " + primaryId + " [oceanbase-ce-4.2.2.0-1.el7.x86_64.rpm [z1, z2]]",
                "2 " + standbyId + " [oceanbase-ce-4.2.2.0-1.el7.x86_64.rpm [z1]]"), path.getPath().get(0).getRpms()
                .stream().map(rpm -> rpm.getOcpClusterId() + " " + rpm.getClusterId() + " " + rpm.getZoneRpms()
                        .stream().map(zone -> zone.getRpmName() + " " + zone.getZoneNameList()).toList()).toList());
        // The second step also covers both clusters.
        assertEquals(2, path.getPath().get(1).getRpms().size());
        // The path lists both clusters by name, OB id and OCP cluster id.
        assertEquals(List.of("c1 100 1", "c1 200 2"), path.getClusters().stream().map(cluster -> cluster
                .getClusterName() + " " + cluster.getObClusterId() + " " + cluster.getOcpCluster().getId()).toList());
    }

    @Test
    void theUpgradeReplacesEveryBinaryStandbyFirstOneVersionAfterTheOther() throws Exception {
        assertEquals(TaskStatus.SUCCESSFUL, await(service().upgradeCluster(primaryId, param("4.3.0.0"))));
        assertEquals(List.of("127.0.12.3 4.2.2.0", "127.0.12.1 4.2.2.0", "127.0.12.2 4.2.2.0", "127.0.12.3 4.3.0.0",
                "127.0.12.1 4.3.0.0", "127.0.12.2 4.3.0.0"), ob.queryForList("SELECT CONCAT_WS(' ', host, args)"
                + " FROM host_agent_command WHERE command = 'UPGRADE_BINARY' AND host LIKE '127.0.12.%' ORDER BY id",
                String.class));
        // Every server of both clusters in ObStandin ends at 4.3.0.0.
        assertEquals(List.of("4.3.0.0"), ob.queryForList("SELECT DISTINCT version FROM ob_server"
                + " WHERE cluster_id IN (1201, 1202)", String.class));
        assertEquals(List.of("c1 4.3.0.0 RUNNING"), cluster(meta1()));
        assertEquals(List.of("c1 4.3.0.0 RUNNING"), cluster(meta2()));
        assertEquals(List.of("100 4.3.0.0", "200 4.3.0.0"), meta1().queryForList("SELECT CONCAT_WS(' ',"
                + " ob_cluster_id, ob_version) FROM mc_ob_cluster ORDER BY 1", String.class));
        // one sub-task per binary; the parameters the upgrade changed are back
        assertEquals(2, meta1().queryForObject("SELECT COUNT(*) FROM task_instance WHERE name = 'Upgrade OB cluster'"
                + " AND status = 'SUCCESSFUL'", Integer.class));
        // Ordered by name: rebalance is back on, upgrade mode is off, and min_observer_version is
        // raised to the target.
        assertEquals(List.of("enable_rebalance True", "enable_upgrade_mode False", "min_observer_version 4.3.0.0"),
                ob.queryForList("SELECT CONCAT_WS(' ', name, value) FROM ob_parameter WHERE cluster_id = 1201 AND"
                        + " name IN ('enable_rebalance', 'enable_upgrade_mode', 'min_observer_version') ORDER BY 1",
                        String.class));
    }

    @Test
    void aStandbyOrAVersionWithoutPackagesIsRefused() {
        assertFails(ErrorCodes.OB_CLUSTER_TYPE_NOT_VALID,
                () -> asFollower(() -> follower(McObClusterOperationService.class)
                        .upgradeCluster(standbyId, param("4.3.0.0"))));
        assertFails(ErrorCodes.OB_CLUSTER_UPGRADE_PACKAGE_NOT_FOUND,
                () -> service().upgradeCluster(primaryId, param("4.4.0.0")));
        assertEquals(List.of("c1 4.2.1.0 RUNNING"), cluster(meta1()));
    }

    // c1 (RUNNING, 4.2.1.0) with a host and a zone for each server, root's password and the packages in that
    // metadb; returns its id there
    private static long addC1(JdbcTemplate metadb, long obClusterId, String type, String... ips) {
        // rootserver_json lists only the first IP.
        metadb.update("INSERT INTO ob_cluster (ob_cluster_id, name, ob_version, type, status, rootserver_json)"
                + " VALUES (?, 'c1', '4.2.1.0', ?, 'RUNNING', ?)", obClusterId, type,
                "[{\"svrIp\":\"" + ips[0] + "\",\"sql_port\":2881}]");
        long id = metadb.queryForObject("SELECT MAX(id) FROM ob_cluster", Long.class);
        for (int i = 0; i < ips.length; i++) {
            metadb.update("INSERT INTO ob_server (cluster_id, host_id, ip, sql_port, version, status)"
                    + " VALUES (?, ?, ?, 2881, '4.2.1.0', 'RUNNING')", id, i + 1, ips[i]);
            metadb.update("INSERT INTO ob_zone (cluster_id, name) VALUES (?, ?)", id, "z" + (i + 1));
        }
        metadb.update("INSERT INTO credential (cluster_name, tenant_name, username, password) VALUES ('c1', 'sys', 'root', 'pw')");
        // Each metadb holds both versions as OB_SERVER_INSTALL_PACKAGE for el7 on x86_64, named
        // like the rpms in the expected path.
        for (String version : List.of("4.2.2.0", "4.3.0.0")) {
            metadb.update("INSERT INTO software_package (name, type, version, os, architecture) VALUES"
                    + " (?, 'OB_SERVER_INSTALL_PACKAGE', ?, 'el7', 'x86_64')",
                    "oceanbase-ce-" + version + "-1.el7.x86_64.rpm", version);
        }
        return id;
    }

    private McObClusterOperationService service() {
        // The leader's service, so no asFollower wrapping is needed.
        return leader.getBean(McObClusterOperationService.class);
    }

    private static UpgradeObClusterParam param(String destVersion) {
        UpgradeObClusterParam param = new UpgradeObClusterParam();
        param.setDestVersion(destVersion);
        return param;
    }

    private TaskStatus await(TaskInstance task) throws InterruptedException {
        // Waits on cluster 1, with 180 as awaitEnd's limit.
        return awaitEnd(1, task, 180).getStatus();
    }

    private static List<String> cluster(JdbcTemplate metadb) {
        // There is no ORDER BY; each metadb holds one c1 row.
        return metadb.queryForList("SELECT CONCAT_WS(' ', name, ob_version, status) FROM ob_cluster", String.class);
    }
}
