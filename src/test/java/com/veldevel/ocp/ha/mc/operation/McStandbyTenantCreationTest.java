package com.veldevel.ocp.ha.mc.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.common.time.TimeUtils;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.ha.mc.McObTenantStandbyService;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.ha.mc.OcpMultiClusterSyncService;
import com.veldevel.ocp.obops.tenant.constants.StandbyROUserStatus;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.model.CheckPrimaryTenantResult;
import com.veldevel.ocp.obops.tenant.model.ResourcePool;
import com.veldevel.ocp.obops.tenant.param.BackupConfigParam;
import com.veldevel.ocp.obops.tenant.param.CheckPrimaryTenantInfoParam;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obops.tenant.param.CreateTenantParam;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageConfigResult;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageParam;
import com.veldevel.ocp.obops.tenant.param.TestLogBackupStorageParam;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.standin.ObStandin;
import com.veldevel.ocp.standin.StandinTenants;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

// t1 (PRIMARY, id 11) in OB cluster c1 (stand-in 1301) of OCP cluster 1; OB cluster c2 (1302) in OCP cluster 2, whose
// sys tenant is 20; both 4.2.1.0, one server in zone z1
class McStandbyTenantCreationTest extends MultiClusterTestBase {

    /**
     * OB-side tables for clusters 1301 and 1302 that setUp reseeds and the assertions read.
     */
    private final JdbcTemplate ob = ObStandin.jdbc();

    /**
     * JUnit supplies a new directory for each test, so archives from one test are not seen by
     * another.
     */
    @TempDir
    Path storage;

    @BeforeEach
    void setUp() {
        resetMetadbs();
        // Besides the tables the other standby test clears, ob_parameter rows of 1301 and 1302 are
        // removed too. Only these two cluster ids are touched.
        for (String table : List.of("ob_server", "ob_tenant", "ob_user", "ob_resource_pool", "ob_unit",
                "ob_log_backup", "ob_parameter")) {
            ob.update("DELETE FROM " + table + " WHERE cluster_id IN (1301, 1302)");
        }
        ob.update("DELETE FROM ob_cluster WHERE id IN (1301, 1302)");
        addCluster(meta1(), 1);
        addCluster(meta2(), 2);
        addTenant(meta1(), 1, 10, "sys");
        addTenant(meta1(), 1, 11, "t1");
        addTenant(meta2(), 2, 20, "sys");
        // addTenant wrote c2's sys root credential only into meta2; this gives the leader's metadb
        // the same credential.
        meta1().update("INSERT INTO credential (cluster_name, tenant_name, username, password) VALUES ('c2', 'sys',"
                + " 'root', 'pw')");
        registerFollower();
        OcpCluster ocp1 = leader.getBean(OcpClusterManager.class).getCurrentOcpCluster();
        leader.getBean(OcpMultiClusterSyncService.class).syncMcObCluster(ocp1);
        leader.getBean(OcpMultiClusterSyncService.class).syncMcObTenant(ocp1);
    }

    @Test
    void primaryTenantInfoShowsLogBackupPoolsLogAndReadOnlyUser() {
        CheckPrimaryTenantInfoParam param = new CheckPrimaryTenantInfoParam();
        param.setPrimaryOcpClusterId(1L);
        param.setPrimaryTenantId(11L);
        CheckPrimaryTenantResult result = on(s -> s.checkPrimaryTenantInfo(2L, param));
        // Before any archiving, log backup is off, the log is reported complete, t1's only pool is
        // t1_pool, and t1 has no STANDBYRO user.
        assertEquals(List.of(false, true, List.of("t1_pool"), StandbyROUserStatus.NO_STANDBYRO_USER),
                List.of(result.getLogBackupOn(), result.getLogComplete(), result.getResourcePoolList().stream()
                        .map(ResourcePool::getName).toList(), result.getStandbyROUserStatus()));
        // After archiving and adding a STANDBYRO user with its leader-side credential, log backup
        // is on and the credential is found.
        runLogBackup();
        ob.update("INSERT INTO ob_user (cluster_id, tenant_id, username, password) VALUES (1301, 11, 'STANDBYRO', 'ro')");
        meta1().update("INSERT INTO credential (cluster_name, tenant_name, username, password) VALUES ('c1', 't1',"
                + " 'STANDBYRO', 'ro')");
        result = on(s -> s.checkPrimaryTenantInfo(2L, param));
        assertEquals(List.of(true, StandbyROUserStatus.EXISTS_STANDBYRO_CREDENTIAL),
                List.of(result.getLogBackupOn(), result.getStandbyROUserStatus()));
    }

    @Test
    void backupStorageIsAWritableDirectoryHoldingTheBackup() {
        runLogBackup();
        TestBackupStorageParam param = new TestBackupStorageParam();
        param.setPrimaryOcpClusterId(1L);
        param.setPrimaryTenantId(11L);
        // Data and log URLs both point at the temp directory that holds t1's archive. An empty
        // message list means the storage passes.
        param.setBackupConfig(storage(url()));
        assertEquals(List.of(), messages(on(s -> s.testBackupStorageConfig(2L, param))));
        TestLogBackupStorageParam logParam = new TestLogBackupStorageParam();
        logParam.setBackupConfig(storage(url()));
        // The log storage check is called with 20, the id setUp gave c2's sys tenant.
        assertEquals(List.of(), messages(on(s -> s.testLogBackupStorageConfig(20L, logParam))));
        // A subdirectory of the temp directory that is never created.
        String missing = "file://" + storage.resolve("missing");
        param.setBackupConfig(storage(missing));
        logParam.setBackupConfig(storage(missing));
        String message = "OB backup storage not visitable from servers [127.0.13.2]: " + missing;
        assertEquals(List.of(message), messages(on(s -> s.testBackupStorageConfig(2L, param))));
        assertEquals(List.of(message), messages(on(s -> s.testLogBackupStorageConfig(20L, logParam))));
    }

    @Test
    void maxRecoverableTimeIsTheEndOfTheArchive() {
        runLogBackup();
        // Reads the checkpoint_scn of the row runLogBackup wrote. Dividing it by 1000 gives the
        // microsecond count that ofEpochMicro expects.
        long checkpoint = ob.queryForObject("SELECT checkpoint_scn FROM ob_log_backup WHERE cluster_id = 1301",
                Long.class);
        assertEquals(TimeUtils.ofEpochMicro(checkpoint / 1000), leader.getBean(McTenantBackupHelper.class)
                .getTenantMaxRecoverableTime(1L, OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager()
                        .getMcObTenant(1L, 11L), BackupConfig.fromParam(storage(url()))).orElseThrow());
    }

    @Test
    void networkStandbyFollowsItsPrimaryOverTheNetwork() throws Exception {
        // Creates a NETWORK standby named t1 in OCP cluster 2 from t1 of OCP cluster 1.
        assertEquals(TaskStatus.SUCCESSFUL, await(on(s -> s.createStandbyTenant(2L, create("t1", LogTransportMode.NETWORK)))));
        // The % lets LIKE accept any password after the fixed service and user part.
        assertStandby("SERVICE=127.0.13.1:2881 USER=STANDBYRO@t1 PASSWORD=%");
        // Creating a second standby with the same name in c2 fails with OB_TENANT_NAME_EXIST.
        assertFails(ErrorCodes.OB_TENANT_NAME_EXIST, () -> on(s -> s.createStandbyTenant(2L,
                create("t1", LogTransportMode.NETWORK))));
        // Marks c2 STANDALONE and adds a Commercial license row with NULL options. The new name t2
        // keeps the name clash from being the error raised.
        meta2().update("UPDATE ob_cluster SET cluster_mode = 'STANDALONE'");
        meta2().update("INSERT INTO ob_license_info (cluster_id, license_type, options, import_time)"
                + " VALUES (2, 'Commercial', NULL, NOW())");
        assertFails(ErrorCodes.OB_STANDALONE_CLUSTER_FEATURE_UNSUPPORTED, () -> on(s -> s.createStandbyTenant(2L,
                create("t2", LogTransportMode.NETWORK))));
    }

    @Test
    void logBackupStandbyIsRestoredFromThePrimarysBackup() throws Exception {
        runLogBackup();
        // A LOG_BACKUP standby gets its backupConfig pointing at the archive runLogBackup wrote.
        CreateStandbyTenantParam param = create("t1", LogTransportMode.LOG_BACKUP);
        param.setBackupConfig(storage(url()));
        assertEquals(TaskStatus.SUCCESSFUL, await(on(s -> s.createStandbyTenant(2L, param))));
        assertStandby("LOCATION=" + url());
    }

    @Test
    void aStandbyInSyncCanBeRebuiltAndOneStoppedFails() {
        // Seeds an existing standby t1 (tenant 21) in c2 on the OB side, in meta2, and in the
        // leader's mc_ob_tenant, which links it to primary 1/11 over NETWORK.
        ob.update("INSERT INTO ob_tenant (cluster_id, tenant_id, name, role, log_restore_source) VALUES (1302, 21, 't1',"
                + " 'STANDBY', 'SERVICE=127.0.13.1:2881 USER=STANDBYRO@t1 PASSWORD=ro')");
        meta2().update("INSERT INTO ob_tenant (id, cluster_id, ob_tenant_id, name, role, status)"
                + " VALUES (21, 2, 21, 't1', 'STANDBY', 'NORMAL')");
        meta1().update("INSERT INTO mc_ob_tenant (ocp_cluster_id, tenant_id, cluster_name, ob_tenant_id, tenant_name,"
                + " mode, role, primary_tenant_ocp_cluster_id, primary_tenant_id, log_transport_mode) VALUES"
                + " (2, 21, 'c2', 21, 't1', 'MYSQL', 'STANDBY', 1, 11, 'NETWORK')");
        McTenantKey primary = new McTenantKey(1L, 11L);
        // All three checks return the primary's key (1, 11): the leader's two-argument form, the
        // follower's form with tenant 21 alone, and the creation check.
        assertEquals(List.of(primary, primary, primary), List.of(
                on(1, s -> s.checkRebuildStandbyTenantPreconditions(2L, 21L)),
                on(s -> s.checkRebuildStandbyTenantPreconditions(21L)),
                on(s -> s.checkRebuildStandbyTenantCreationPreconditions(2L, 21L))));
        // Tenant 11 is itself a primary with no primary recorded, so the leader refuses it.
        assertFails(ErrorCodes.OB_STANDBY_TENANT_PRIMARY_TENANT_NOT_FOUND,
                () -> on(1, s -> s.checkRebuildStandbyTenantPreconditions(1L, 11L)));
        // verified wraps each void check, so passing means nothing was thrown for the row as
        // seeded.
        on(1, s -> verified(() -> s.verifyStandbyTenantLogSyncNormal(2L, 21L)));
        on(s -> verified(() -> s.verifyStandbyTenantLogSyncNormal(21L)));
        // Once OB reports RESTORE SUSPEND for 21, both the leader and follower forms fail.
        ob.update("UPDATE ob_tenant SET sync_status = 'RESTORE SUSPEND' WHERE cluster_id = 1302 AND tenant_id = 21");
        assertFails(ErrorCodes.OB_STANDBY_TENANT_RESTORE_STATUS_ABNORMAL,
                () -> on(1, s -> verified(() -> s.verifyStandbyTenantLogSyncNormal(2L, 21L))));
        assertFails(ErrorCodes.OB_STANDBY_TENANT_RESTORE_STATUS_ABNORMAL,
                () -> on(s -> verified(() -> s.verifyStandbyTenantLogSyncNormal(21L))));
    }

    // c<n> (stand-in 130<n>, 4.2.1.0) with one server, 127.0.13.<n> in zone z1
    private void addCluster(JdbcTemplate metadb, long id) {
        ob.update("INSERT INTO ob_cluster (id, name, ob_cluster_id) VALUES (?, ?, ?)", 1300 + id, "c" + id, 1300 + id);
        ob.update("INSERT INTO ob_server (cluster_id, svr_ip, zone, version) VALUES (?, ?, 'z1', '4.2.1.0')",
                1300 + id, "127.0.13." + id);
        metadb.update("INSERT INTO ob_cluster (id, ob_cluster_id, name, ob_version, type, status, rootserver_json)"
                + " VALUES (?, ?, ?, '4.2.1.0', 'PRIMARY', 'RUNNING', ?)", id, 1300 + id, "c" + id,
                "[{\"svrIp\":\"127.0.13." + id + "\",\"sql_port\":2881}]");
        metadb.update("INSERT INTO ob_server (cluster_id, host_id, ip, sql_port, version, status)"
                + " VALUES (?, 1, ?, 2881, '4.2.1.0', 'RUNNING')", id, "127.0.13." + id);
        // Adds the zone z1 row that create() names in its ZoneParam.
        metadb.update("INSERT INTO ob_zone (cluster_id, name) VALUES (?, 'z1')", id);
    }

    // a tenant (OB tenant id = id) with its unit of a 1 GB data disk, root's password pw
    private void addTenant(JdbcTemplate metadb, long clusterId, long id, String name) {
        long cluster = 1300 + clusterId;
        ob.update("INSERT INTO ob_tenant (cluster_id, tenant_id, name, type) VALUES (?, ?, ?, ?)", cluster, id, name,
                name.equals("sys") ? "SYS" : "USER");
        ob.update("INSERT INTO ob_user (cluster_id, tenant_id, username, password) VALUES (?, ?, 'root', 'pw')",
                cluster, id);
        // Each pool gets a 1073741824-byte data disk, the data_disk_quota that assertStandby
        // expects.
        ob.update("INSERT INTO ob_resource_pool (cluster_id, pool_id, name, tenant_id, zone_list, data_disk_size)"
                + " VALUES (?, ?, ?, ?, 'z1', 1073741824)", cluster, id, name + "_pool", id);
        ob.update("INSERT INTO ob_unit (cluster_id, unit_id, pool_id, svr_ip) VALUES (?, ?, ?, ?)", cluster, id, id,
                "127.0.13." + clusterId);
        metadb.update("INSERT INTO ob_tenant (id, cluster_id, ob_tenant_id, name, role, status)"
                + " VALUES (?, ?, ?, ?, 'PRIMARY', 'NORMAL')", id, clusterId, id, name);
        metadb.update("INSERT INTO credential (cluster_name, tenant_name, username, password)"
                + " VALUES (?, ?, 'root', 'pw')", "c" + clusterId, name);
    }

    // t1 archives its logs into the storage
    private void runLogBackup() {
        // This row is the one checkpoint_scn is later read from, and its dest is url().
        ob.update("INSERT INTO ob_log_backup (cluster_id, tenant_id, dest) VALUES (1301, 11, ?)", url());
        StandinTenants.runLogBackup(1301, 11);
    }

    private String url() {
        return "file://" + storage;
    }

    private static BackupConfigParam storage(String url) {
        BackupConfigParam config = new BackupConfigParam();
        config.setBackupStorageType(BackupStorageType.BACKUP_STORAGE_FILE);
        config.setUseCustomStorage(true);
        config.setDataBackupUrl(url);
        config.setLogBackupUrl(url);
        return config;
    }

    private static CreateStandbyTenantParam create(String name, LogTransportMode mode) {
        // The primary is always t1 (1/11), with one zone z1 and no arbitration.
        CreateStandbyTenantParam param = new CreateStandbyTenantParam();
        param.setPrimaryOcpClusterId(1L);
        param.setPrimaryTenantId(11L);
        param.setName(name);
        CreateTenantParam.ZoneParam zone = new CreateTenantParam.ZoneParam();
        zone.setName("z1");
        param.setZones(List.of(zone));
        param.setEnableArbitration(false);
        param.setLogTransportMode(mode);
        return param;
    }

    // t1 of c2: a standby restoring from that source in OB, NORMAL in OCP cluster 2, following t1 of c1 for the leader
    private void assertStandby(String source) {
        // LIKE yields 1 on a match, so a matching source gives "STANDBY 1".
        assertEquals(List.of("STANDBY 1"), ob.queryForList("SELECT CONCAT_WS(' ', role, log_restore_source LIKE ?)"
                + " FROM ob_tenant WHERE cluster_id = 1302 AND name = 't1'", String.class, source));
        // The quota equals t1's 1 GB pool.
        assertEquals(List.of("STANDBY NORMAL 1073741824"), meta2().queryForList("SELECT CONCAT_WS(' ', role, status,"
                + " data_disk_quota) FROM ob_tenant WHERE name = 't1'", String.class));
        // The leader records c2's t1 as a standby of 1/11.
        assertEquals(List.of("c2 STANDBY 1 11"), meta1().queryForList("SELECT CONCAT_WS(' ', cluster_name, role,"
                + " primary_tenant_ocp_cluster_id, primary_tenant_id) FROM mc_ob_tenant WHERE ocp_cluster_id = 2"
                + " AND tenant_name = 't1'", String.class));
    }

    private static List<String> messages(TestBackupStorageConfigResult result) {
        // Keeps only the error messages of invalid results, so an empty list means every check
        // passed.
        return result.getInvalidResults().stream().map(r -> r.getErrorMessage()).toList();
    }

    private static Object verified(Runnable check) {
        // Runs a void check and returns true, so it fits on's Function form and passes on any
        // exception.
        check.run();
        return true;
    }

    private <T> T on(Function<McObTenantStandbyService, T> call) {
        // Defaults to OCP cluster 2, the follower.
        return on(2, call);
    }

    private <T> T on(int ocpClusterId, Function<McObTenantStandbyService, T> call) {
        // Id 1 calls the leader's bean; any other id calls the follower's bean inside asFollower.
        return ocpClusterId == 1 ? call.apply(leader.getBean(McObTenantStandbyService.class))
                : asFollower(() -> call.apply(follower(McObTenantStandbyService.class)));
    }

    private TaskStatus await(TaskInstance task) throws InterruptedException {
        // Awaits on OCP cluster 2, with 60 as awaitEnd's limit, and returns the final status.
        return awaitEnd(2, task, 60).getStatus();
    }
}
