/*
 * Exercises McObTenantStandbyService across a leader OCP cluster (1) and a follower (2). It covers
 * suspending and starting log transport, service names, sibling and topology views, single and
 * batch switchover, moving a standby to another restore source, recovery delay, protection mode,
 * and refused inputs. setUp clears and reseeds two OB clusters in the ObStandin tables and in both
 * metadbs, registers the follower, syncs clusters and tenants into the leader, and then links each
 * standby to its primary. Every call is routed by on or run: id 1 goes to the leader's bean, and
 * any other id goes to the follower's bean inside asFollower. Asynchronous operations return a
 * TaskInstance that await waits on; assertions then read OB-side rows through standin and metadb
 * rows through row or direct queries.
 */
package com.veldevel.ocp.ha.mc.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.ha.mc.McObTenantStandbyService;
import com.veldevel.ocp.ha.mc.OcpMultiClusterSyncService;
import com.veldevel.ocp.obops.tenant.model.SwitchoverPreCheckResult;
import com.veldevel.ocp.obops.tenant.model.TenantInfo;
import com.veldevel.ocp.obops.tenant.param.BackupConfigParam;
import com.veldevel.ocp.obops.tenant.param.BatchSwitchoverTenantParam;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obops.tenant.param.CreateTenantParam;
import com.veldevel.ocp.obops.tenant.param.CreateTenantServiceNameParam;
import com.veldevel.ocp.obops.tenant.param.ModifyProtectionModeParam;
import com.veldevel.ocp.obops.tenant.param.ModifyStandbyRecoveryDelayParam;
import com.veldevel.ocp.obops.tenant.param.ModifyTenantLogRestoreSourceParam;
import com.veldevel.ocp.obops.tenant.param.ModifyTenantServiceNameParam;
import com.veldevel.ocp.obops.tenant.param.StartLogTransportParam;
import com.veldevel.ocp.obops.tenant.param.SuspendLogTransportParam;
import com.veldevel.ocp.obops.tenant.param.SwitchoverObTenantParam;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;
import com.veldevel.ocp.standin.ObStandin;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

// t1 and t2 (PRIMARY) in OB cluster c1 of OCP cluster 1 (ids 11, 12); their NETWORK standbys t1s and t2s in c2 of
// OCP cluster 2 (ids 21, 22); sys tenants 10 and 20
class McObTenantStandbyServiceImplTest extends MultiClusterTestBase {

    /**
     * OB-side tables that the operations under test change and that the assertions read back
     * through standin.
     */
    private final JdbcTemplate ob = ObStandin.jdbc();

    @BeforeEach
    void setUp() {
        resetMetadbs();
        // Only rows of clusters 1401 and 1402 are removed, so each test starts from the same
        // OB-side data while rows of other cluster ids stay. The ob_cluster rows go after their
        // dependent tables.
        for (String table : List.of("ob_server", "ob_tenant", "ob_user", "ob_resource_pool", "ob_unit",
                "ob_log_backup")) {
            ob.update("DELETE FROM " + table + " WHERE cluster_id IN (1401, 1402)");
        }
        ob.update("DELETE FROM ob_cluster WHERE id IN (1401, 1402)");
        // Tenants seeded below put their units on the server IP 127.0.14.<id> that addCluster
        // writes here.
        addCluster(meta1(), 1, "c1");
        addCluster(meta2(), 2, "c2");
        addTenant(meta1(), 1, 10, "sys", "PRIMARY", null);
        addTenant(meta1(), 1, 11, "t1", "PRIMARY", null);
        addTenant(meta1(), 1, 12, "t2", "PRIMARY", null);
        addTenant(meta2(), 2, 20, "sys", "PRIMARY", null);
        // Passing the primary's name makes addTenant write a restore source and a STANDBYRO user
        // on that primary. For example, t1s (21) gets a user on tenant 11 of cluster 1401.
        addTenant(meta2(), 2, 21, "t1s", "STANDBY", "t1");
        addTenant(meta2(), 2, 22, "t2s", "STANDBY", "t2");
        // The follower is registered first; the leader then syncs the OB clusters and tenants into
        // the mc_ob_* tables that later queries on meta1() read.
        registerFollower();
        OcpCluster ocp1 = leader.getBean(OcpClusterManager.class).getCurrentOcpCluster();
        leader.getBean(OcpMultiClusterSyncService.class).syncMcObCluster(ocp1);
        leader.getBean(OcpMultiClusterSyncService.class).syncMcObTenant(ocp1);
        // Links each standby to its primary in OCP cluster 1 over NETWORK. tenant_id - 10 maps 21
        // to 11 (t1) and 22 to 12 (t2).
        meta1().update("UPDATE mc_ob_tenant SET primary_tenant_ocp_cluster_id = 1, primary_tenant_id = tenant_id - 10,"
                + " log_transport_mode = 'NETWORK' WHERE ocp_cluster_id = 2 AND tenant_id IN (21, 22)");
    }

    @Test
    void logTransportOfAStandbyIsSuspendedAndStarted() {
        SuspendLogTransportParam suspend = new SuspendLogTransportParam();
        suspend.setOcpClusterId(2L);
        suspend.setTenantId(21L);
        // Suspend runs through the leader even though t1s is in OCP cluster 2, while start runs
        // through the follower. Neither returns a task, so the effect is read at once from OB's
        // sync_status.
        run(1, s -> s.suspendLogTransport(suspend));
        assertEquals("RESTORE SUSPEND", standin("sync_status", "t1s"));
        StartLogTransportParam start = new StartLogTransportParam();
        start.setOcpClusterId(2L);
        start.setTenantId(21L);
        run(2, s -> s.startLogTransport(start));
        assertEquals("NORMAL", standin("sync_status", "t1s"));
        // Reusing the same param against t1, a PRIMARY, is refused with
        // OB_STANDBY_TENANT_ROLE_INVALID.
        start.setOcpClusterId(1L);
        start.setTenantId(11L);
        assertFails(ErrorCodes.OB_STANDBY_TENANT_ROLE_INVALID, () -> run(1, s -> s.startLogTransport(start)));
    }

    @Test
    void serviceNameIsSetOnThePrimaryAndItsStandbys() throws Exception {
        CreateTenantServiceNameParam create = new CreateTenantServiceNameParam();
        create.setServiceName("svc1");
        // withRelationTenants puts the name on the standby t1s as well as on t1, which the next
        // assertion checks.
        create.setWithRelationTenants(true);
        assertEquals(TaskStatus.SUCCESSFUL, await(1, on(1, s -> s.createTenantServiceName(11L, create))));
        assertEquals(List.of("svc1", "svc1"), List.of(standin("service_name", "t1"), standin("service_name", "t1s")));
        ModifyTenantServiceNameParam modify = new ModifyTenantServiceNameParam();
        modify.setNewServiceName("svc2");
        modify.setWithRelationTenants(true);
        assertEquals(TaskStatus.SUCCESSFUL, await(1, on(1, s -> s.modifyTenantServiceName(11L, modify))));
        assertEquals(List.of("svc2", "svc2"), List.of(standin("service_name", "t1"), standin("service_name", "t1s")));
        // The leader's mc_ob_tenant keeps the renamed service and a VALID status for both tenants.
        // CONCAT_WS joins the columns, and ORDER BY 1 fixes t1 before t1s.
        assertEquals(List.of("t1 svc2 VALID", "t1s svc2 VALID"), meta1().queryForList("SELECT CONCAT_WS(' ',"
                + " tenant_name, service_name, service_name_status) FROM mc_ob_tenant WHERE service_name IS NOT NULL"
                + " ORDER BY 1", String.class));
        // Both tenants stay NORMAL, each in its own metadb.
        assertEquals(List.of("NORMAL NORMAL"), List.of(meta1().queryForObject("SELECT status FROM ob_tenant"
                + " WHERE id = 11", String.class) + " " + meta2().queryForObject("SELECT status FROM ob_tenant"
                + " WHERE id = 21", String.class)));
        // "SVC2" differs only in case from t1's svc2, and creating it for t2 is expected to fail.
        // The call throws before any task exists, so nothing is awaited.
        create.setServiceName("SVC2");
        assertFails(ErrorCodes.MC_OB_TENANT_SERVICE_NAME_CONFLICT, () -> on(1, s -> s.createTenantServiceName(12L,
                create)));
    }

    @Test
    void siblingsAndTopologyShowTheRelation() {
        // Seen from the follower, t1s's only sibling row is t1s itself: STANDBY, OCP cluster 2,
        // with primary t1.
        assertEquals(List.of("t1s STANDBY 2 t1"), on(2, s -> s.listSiblingTenants(21L)).stream().map(t -> t.getName()
                + " " + t.getRole() + " " + t.getOcpClusterView().getId() + " " + t.getBasicPrimaryTenant()
                .getTenantName()).collect(Collectors.toList()));
        List<TenantInfo> topo = on(1, s -> s.getStandbyRelationTopo(11L));
        // Each row reads "name role ocpCluster status standbyIds". The primary lists its standby
        // 21, and the standby lists none.
        assertEquals(List.of("t1 PRIMARY 1 NORMAL [21]", "t1s STANDBY 2 NORMAL []"), topo.stream().map(t -> t.getName()
                + " " + t.getRole() + " " + t.getOcpClusterView().getId() + " " + t.getStatus() + " "
                + t.getBasicStandbyTenantList().stream().map(b -> b.getTenantId()).collect(Collectors.toList()))
                .collect(Collectors.toList()));
        // The username comes from the USER=STANDBYRO@t1 source string that addTenant wrote for
        // t1s.
        assertEquals("STANDBYRO", topo.get(1).getLogRestoreSource().getServiceValue().getUsername());
    }

    @Test
    void switchoverMakesTheStandbyThePrimaryAndTheFormerPrimaryItsStandby() throws Exception {
        // Pairs primary 11 with standby 21 in OCP cluster 2.
        SwitchoverObTenantParam param = pair(11, 21);
        // c2 without a primary record in the leader is found through its tenant
        meta1().update("UPDATE mc_ob_cluster SET type = 'STANDBY' WHERE ob_cluster_name = 'c2'");
        // The precheck is expected to pass both with c2 marked STANDBY in the leader and after it
        // is set back to PRIMARY.
        assertTrue(on(1, s -> s.switchoverObTenantPreCheck(11L, param)).isValid());
        meta1().update("UPDATE mc_ob_cluster SET type = 'PRIMARY' WHERE ob_cluster_name = 'c2'");
        assertTrue(on(1, s -> s.switchoverObTenantPreCheck(11L, param)).isValid());
        // After the task, OB roles swap and t1's restore source names t1s. Each metadb shows the
        // new role. In the leader, t1 now follows 2/21; t1s has NULL primary ids, which CONCAT_WS
        // skips, leaving "t1s PRIMARY".
        assertEquals(TaskStatus.SUCCESSFUL, await(1, on(1, s -> s.switchoverObTenant(11L, param))));
        assertEquals(List.of("STANDBY", "PRIMARY"), List.of(standin("role", "t1"), standin("role", "t1s")));
        assertTrue(standin("log_restore_source", "t1").contains("@t1s"));
        assertEquals(List.of("t1 STANDBY NORMAL", "t1s PRIMARY NORMAL"), List.of(row(meta1(), 11), row(meta2(), 21)));
        assertEquals(List.of("t1 STANDBY 2 21", "t1s PRIMARY"), meta1().queryForList("SELECT CONCAT_WS(' ',"
                + " tenant_name, role, primary_tenant_ocp_cluster_id, primary_tenant_id) FROM mc_ob_tenant"
                + " WHERE tenant_name LIKE 't1%' ORDER BY 1", String.class));
        // Repeating the precheck with the same param now fails on the standby's first check,
        // because 21 has become the primary.
        SwitchoverPreCheckResult wrongRole = on(1, s -> s.switchoverObTenantPreCheck(11L, param));
        assertEquals(List.of(false, "OB_STANDBY_TENANT_ROLE_INVALID"), List.of(wrongRole.isValid(),
                wrongRole.getStandbyCheckResults().get(0).getCheckResults().get(0).getErrorCode()));
    }

    // t1s, itself a standby of t1, is the primary of a new standby in c1; its STANDBYRO password is set anew
    @Test
    void aStandbyOfAStandbyIsCreatedWithANewReadOnlyPassword() throws Exception {
        // This class's addCluster writes no ob_zone row, so zone z1, which the param names, is
        // added for OCP cluster 1 here.
        meta1().update("INSERT INTO ob_zone (cluster_id, name) VALUES (1, 'z1')");
        CreateStandbyTenantParam param = new CreateStandbyTenantParam();
        // The primary is t1s (OCP cluster 2, tenant 21). The call on the leader creates the
        // standby in OCP cluster 1.
        param.setPrimaryOcpClusterId(2L);
        param.setPrimaryTenantId(21L);
        param.setName("t1ss");
        CreateTenantParam.ZoneParam zone = new CreateTenantParam.ZoneParam();
        zone.setName("z1");
        param.setZones(List.of(zone));
        param.setEnableArbitration(false);
        param.setLogTransportMode(LogTransportMode.NETWORK);
        param.setStandbyROPassword("newRo");
        assertEquals(TaskStatus.SUCCESSFUL, await(1, on(1, s -> s.createStandbyTenant(1L, param))));
        // Only the OB role of the new tenant t1ss is checked.
        assertEquals("STANDBY", standin("role", "t1ss"));
    }

    @Test
    void batchSwitchoverSubmitsOneTaskPerPair() throws Exception {
        // With a null param, the precheck returns one result per linked pair: two here, both
        // expected valid.
        assertEquals(List.of(true, true), on(1, s -> s.batchSwitchoverObTenantPreCheck(1L, null)).stream()
                .map(SwitchoverPreCheckResult::isValid).collect(Collectors.toList()));
        BatchSwitchoverTenantParam param = new BatchSwitchoverTenantParam();
        param.setTenantParamList(List.of(pair(11, 21), pair(12, 22)));
        // One TaskInstance comes back per pair in list order, and each is awaited on OCP cluster
        // 1.
        List<TaskInstance> tasks = on(1, s -> s.batchSwitchoverObTenant(1L, param));
        assertEquals(List.of(TaskStatus.SUCCESSFUL, TaskStatus.SUCCESSFUL), List.of(await(1, tasks.get(0)),
                await(1, tasks.get(1))));
        assertEquals(List.of("PRIMARY", "PRIMARY"), List.of(standin("role", "t1s"), standin("role", "t2s")));
    }

    @Test
    void standbyFollowsAnotherSourceOverTheNetwork() throws Exception {
        ModifyTenantLogRestoreSourceParam param = new ModifyTenantLogRestoreSourceParam();
        param.setSourceTenantOcpClusterId(1L);
        param.setSourceTenantId(12L);
        param.setLogTransportMode(LogTransportMode.NETWORK);
        // An empty error list means t2 is accepted as the new network source for t1s.
        assertEquals(List.of(), on(2, s -> s.modifyRestoreSourcePreCheck(21L, param)).getErrors());
        assertEquals(TaskStatus.SUCCESSFUL, await(2, on(2, s -> s.modifyRestoreSource(21L, param))));
        // The space after "@t2" keeps "@t2s" from matching, so this proves the source is t2.
        assertTrue(standin("log_restore_source", "t1s").contains("@t2 "));
        assertEquals("t1s STANDBY NORMAL", row(meta2(), 21));
    }

    @Test
    void standbyFollowsTheLogBackupOfAnotherSourceInADirectory() throws Exception {
        String dir = "file://" + System.getProperty("java.io.tmpdir") + "/tenantops-t2";
        // Registers dir as t2's log backup destination on cluster 1401, the same URL the param
        // passes as logBackupUrl.
        ob.update("INSERT INTO ob_log_backup (cluster_id, tenant_id, dest) VALUES (1401, 12, ?)", dir);
        ModifyTenantLogRestoreSourceParam param = new ModifyTenantLogRestoreSourceParam();
        param.setSourceTenantOcpClusterId(1L);
        param.setSourceTenantId(12L);
        param.setLogTransportMode(LogTransportMode.LOG_BACKUP);
        param.setBackupConfig(new BackupConfigParam());
        param.getBackupConfig().setBackupStorageType(BackupStorageType.BACKUP_STORAGE_FILE);
        param.getBackupConfig().setLogBackupUrl(dir);
        assertEquals(List.of(), on(2, s -> s.modifyRestoreSourcePreCheck(21L, param)).getErrors());
        assertEquals(TaskStatus.SUCCESSFUL, await(2, on(2, s -> s.modifyRestoreSource(21L, param))));
        // The OB source becomes exactly "LOCATION=" plus the directory. The leader's record now
        // points t1s at 1/12 with LOG_BACKUP.
        assertEquals("LOCATION=" + dir, standin("log_restore_source", "t1s"));
        assertEquals("1 12 LOG_BACKUP", meta1().queryForObject("SELECT CONCAT_WS(' ', primary_tenant_ocp_cluster_id,"
                + " primary_tenant_id, log_transport_mode) FROM mc_ob_tenant WHERE tenant_name = 't1s'", String.class));
    }

    @Test
    void recoveryDelayOfTheStandbyChanges() throws Exception {
        // Gives the primary t1 a log backup destination on cluster 1401 before the delay of t1s is
        // changed.
        ob.update("INSERT INTO ob_log_backup (cluster_id, tenant_id, dest) VALUES (1401, 11, ?)",
                "file://" + System.getProperty("java.io.tmpdir") + "/tenantops-t1");
        ModifyStandbyRecoveryDelayParam param = new ModifyStandbyRecoveryDelayParam();
        param.setRecoveryDelaySeconds(60L);
        assertEquals(TaskStatus.SUCCESSFUL, await(2, on(2, s -> s.modifyRecoveryDelay(21L, param))));
        // 60 seconds show in OB as 60000000, that is 60 × 1,000,000 microseconds. The standby's
        // metadb row stays STANDBY NORMAL.
        assertEquals(List.of("60000000", "t1s STANDBY NORMAL"), List.of(standin("recovery_delay", "t1s"),
                row(meta2(), 21)));
    }

    @Test
    void protectionModeGoesToMaximumAvailabilityAndBack() throws Exception {
        // Goes to MAXIMUM_AVAILABILITY, then back to MAXIMUM_PERFORMANCE. Each round, OB's
        // protection_mode equals target.name(), and both tenants keep their role and NORMAL
        // status.
        for (TenantProtectionMode target : List.of(TenantProtectionMode.MAXIMUM_AVAILABILITY,
                TenantProtectionMode.MAXIMUM_PERFORMANCE)) {
            assertEquals(TaskStatus.SUCCESSFUL, await(1, on(1, s -> s.modifyProtectionMode(11L,
                    protectionMode(target)))));
            assertEquals(List.of(target.name(), "t1 PRIMARY NORMAL", "t1s STANDBY NORMAL"), List.of(
                    standin("protection_mode", "t1"), row(meta1(), 11), row(meta2(), 21)));
        }
    }

    @Test
    void invalidTargetsAreRefused() {
        ModifyStandbyRecoveryDelayParam delay = new ModifyStandbyRecoveryDelayParam();
        // A negative delay and the UNKNOWN mode are both refused with COMMON_ILLEGAL_ARGUMENT by
        // the call itself, before any task is submitted.
        delay.setRecoveryDelaySeconds(-1L);
        assertFails(ErrorCodes.COMMON_ILLEGAL_ARGUMENT, () -> on(2, s -> s.modifyRecoveryDelay(21L, delay)));
        ModifyProtectionModeParam mode = protectionMode(TenantProtectionMode.UNKNOWN);
        assertFails(ErrorCodes.COMMON_ILLEGAL_ARGUMENT, () -> on(1, s -> s.modifyProtectionMode(11L, mode)));
    }

    // OB cluster c<id> (RUNNING, 4.4.2.1, stand-in id 140<id>) with one server 127.0.14.<id>, managed by that metadb
    private void addCluster(JdbcTemplate metadb, long id, String name) {
        // The OB-side id and ob_cluster_id are both 1400 + id, for example 1401 for c1.
        ob.update("INSERT INTO ob_cluster (id, name, ob_cluster_id) VALUES (?, ?, ?)", 1400 + id, name, 1400 + id);
        ob.update("INSERT INTO ob_server (cluster_id, svr_ip, zone, version) VALUES (?, ?, 'z1', '4.4.2.1')",
                1400 + id, "127.0.14." + id);
        // The metadb row keeps id itself and 1400 + id as ob_cluster_id. Its rootserver_json and
        // ob_server row name the same IP, with port 2881, as the OB-side server.
        metadb.update("INSERT INTO ob_cluster (id, ob_cluster_id, name, ob_version, type, status, rootserver_json)"
                + " VALUES (?, ?, ?, '4.4.2.1', 'PRIMARY', 'RUNNING', ?)", id, 1400 + id, name,
                "[{\"svrIp\":\"127.0.14." + id + "\",\"sql_port\":2881}]");
        metadb.update("INSERT INTO ob_server (cluster_id, host_id, ip, sql_port, version, status)"
                + " VALUES (?, 1, ?, 2881, '4.4.2.1', 'RUNNING')", id, "127.0.14." + id);
    }

    // a tenant (OB tenant id = id) with its unit, root's password pw, and when a standby, the primary's STANDBYRO user
    private void addTenant(JdbcTemplate metadb, long clusterId, long id, String name, String role, String primary) {
        // The OB-side cluster id, for example 1402 for OCP cluster 2.
        long cluster = 1400 + clusterId;
        ob.update("INSERT INTO ob_tenant (cluster_id, tenant_id, name, type, role, log_restore_source)"
                + " VALUES (?, ?, ?, ?, ?, ?)", cluster, id, name, name.equals("sys") ? "SYS" : "USER", role,
                primary == null ? null : "SERVICE=127.0.14.1:2881 USER=STANDBYRO@" + primary + " PASSWORD=roPw");
        ob.update("INSERT INTO ob_user (cluster_id, tenant_id, username, password) VALUES (?, ?, 'root', 'pw')",
                cluster, id);
        ob.update("INSERT INTO ob_resource_pool (cluster_id, pool_id, name, tenant_id, zone_list)"
                + " VALUES (?, ?, ?, ?, 'z1')", cluster, id, name + "_pool", id);
        // Pool and unit ids equal the tenant id, and the unit sits on the cluster's single server.
        ob.update("INSERT INTO ob_unit (cluster_id, unit_id, pool_id, svr_ip) VALUES (?, ?, ?, ?)", cluster, id, id,
                "127.0.14." + clusterId);
        metadb.update("INSERT INTO ob_tenant (id, cluster_id, ob_tenant_id, name, role, status)"
                + " VALUES (?, ?, ?, ?, ?, 'NORMAL')", id, clusterId, id, name, role);
        metadb.update("INSERT INTO credential (cluster_name, tenant_name, username, password)"
                + " VALUES (?, ?, 'root', 'pw')", "c" + clusterId, name);
        if (primary != null) {
            // The STANDBYRO user goes on tenant id - 10 of cluster 1401, so a standby's id must be
            // its primary's plus 10 (21 → 11). Its credential goes into meta1 under c1 and the
            // primary's name.
            ob.update("INSERT INTO ob_user (cluster_id, tenant_id, username, password) VALUES (1401, ?, 'STANDBYRO',"
                    + " 'roPw')", id - 10);
            meta1().update("INSERT INTO credential (cluster_name, tenant_name, username, password)"
                    + " VALUES ('c1', ?, 'STANDBYRO', 'roPw')", primary);
        }
    }

    private static SwitchoverObTenantParam pair(long primary, long standby) {
        // The standby is always in OCP cluster 2, and the switchover starts no log backup.
        return SwitchoverObTenantParam.builder().tenantId(primary).standbyOcpClusterId(2L).standbyTenantId(standby)
                .startLogBackup(false).build();
    }

    private static ModifyProtectionModeParam protectionMode(TenantProtectionMode target) {
        // Always targets standby 21 in OCP cluster 2, the standby of t1.
        ModifyProtectionModeParam param = new ModifyProtectionModeParam();
        param.setStandbyTenantOcpClusterId(2L);
        param.setStandbyTenantId(21L);
        param.setProtectionMode(target);
        return param;
    }

    private static String row(JdbcTemplate metadb, long id) {
        // Gives "name role status", for example "t1 STANDBY NORMAL".
        return metadb.queryForObject("SELECT CONCAT_WS(' ', name, role, status) FROM ob_tenant WHERE id = ?",
                String.class, id);
    }

    private String standin(String column, String tenant) {
        // Restricting to clusters 1401 and 1402 keeps queryForObject at one row. Same-named
        // tenants of other clusters would otherwise add rows and make it throw.
        return ob.queryForObject("SELECT " + column + " FROM ob_tenant WHERE cluster_id IN (1401, 1402) AND name = ?",
                String.class, tenant);
    }

    private <B, T> T on(int ocpClusterId, Class<B> bean, Function<B, T> call) {
        // Id 1 calls the leader's bean directly; any other id calls the follower's bean inside
        // asFollower.
        return ocpClusterId == 1 ? call.apply(leader.getBean(bean)) : asFollower(() -> call.apply(follower(bean)));
    }

    private <T> T on(int ocpClusterId, Function<McObTenantStandbyService, T> call) {
        return on(ocpClusterId, McObTenantStandbyService.class, call);
    }

    private void run(int ocpClusterId, Consumer<McObTenantStandbyService> call) {
        // Adapts a void call to the Function form by returning null.
        on(ocpClusterId, s -> {
            call.accept(s);
            return null;
        });
    }

    private TaskStatus await(int ocpClusterId, TaskInstance task) throws InterruptedException {
        // Waits through awaitEnd, with 60 as its limit, and returns the task's final status.
        return awaitEnd(ocpClusterId, task, 60).getStatus();
    }
}
