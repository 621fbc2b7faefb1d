// Stand-in for the OB SDK's sys-tenant operators: cluster, tenant and resource operations on a stand-in OB cluster.
package com.veldevel.ocp.standin;

import static com.veldevel.ocp.standin.ObStandin.jdbc;

import com.veldevel.backup.core.obsdk.model.ObLogBackupTask;
import com.veldevel.ocp.obsdk.accessor.database.model.BackupStorageInfo;
import com.veldevel.ocp.obsdk.accessor.standby.model.ChangeLogRestoreSourceInput;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogRestoreSourceServiceValue;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogRestoreSource;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLsLogRestoreStatus;
import com.veldevel.ocp.obsdk.enums.SwitchOverStatus;
import com.veldevel.ocp.obsdk.exception.OceanBaseException;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.obsdk.operator.ObOperator;
import com.veldevel.ocp.obsdk.operator.ResourceOperator;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.obsdk.operator.cluster.model.ObCluster;
import com.veldevel.ocp.obsdk.operator.cluster.model.ObServer;
import com.veldevel.ocp.obsdk.operator.cluster.model.ObStandbyStatus;
import com.veldevel.ocp.obsdk.operator.cluster.model.SwitchOverInfo;
import com.veldevel.ocp.obsdk.operator.resource.model.ObResourcePool;
import com.veldevel.ocp.obsdk.operator.resource.model.ObUnit;
import com.veldevel.ocp.obsdk.operator.resource.model.ObUnitConfig;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;

@RequiredArgsConstructor
public class StandinObOperator implements ObOperator, ClusterOperator, TenantOperator, ResourceOperator {
    private final StandinObConnector connector;

    @Override
    public ClusterOperator cluster() {
        return this;
    }

    @Override
    public TenantOperator tenant() {
        return this;
    }

    @Override
    public ResourceOperator resource() {
        return this;
    }

    @Override
    public List<ObServer> listServers() {
        return jdbc().query("SELECT svr_ip, status, zone FROM ob_server WHERE cluster_id = ? ORDER BY zone, svr_ip, svr_port",
            new BeanPropertyRowMapper<>(ObServer.class), connector.getClusterId());
    }

    @Override
    public List<ObUnit> listAllUnits() {
        return jdbc().query("SELECT u.svr_ip, t.name AS tenant_name FROM ob_unit u JOIN ob_resource_pool p"
            + " ON p.cluster_id = u.cluster_id AND p.pool_id = u.pool_id JOIN ob_tenant t ON t.cluster_id = p.cluster_id"
            + " AND t.tenant_id = p.tenant_id WHERE u.cluster_id = ? ORDER BY u.unit_id",
            new BeanPropertyRowMapper<>(ObUnit.class), connector.getClusterId());
    }

    // status is the sync status of a standby (VALID or DISABLED)
    @Override
    public ObCluster getCluster() {
        return jdbc().queryForObject("SELECT ob_cluster_id AS cluster_id, name AS cluster_name, status AS cluster_status,"
            + " protection_mode FROM ob_cluster WHERE id = ?", new BeanPropertyRowMapper<>(ObCluster.class),
            connector.getClusterId());
    }

    @Override
    public String getEditionName() {
        return jdbc().queryForObject("SELECT edition FROM ob_cluster WHERE id = ?", String.class, connector.getClusterId());
    }

    @Override
    public String getObVersion() {
        return jdbc().queryForObject("SELECT MIN(version) FROM ob_server WHERE cluster_id = ?", String.class,
            connector.getClusterId());
    }

    // unless switchover_status is set: a primary can go to standby, a standby whose primary did can go to primary
    @Override
    public SwitchOverInfo getSwitchOverInfo() {
        return jdbc().queryForObject("SELECT COALESCE(c.switchover_status, CASE WHEN c.role = 'PRIMARY' THEN"
            + " 'TO_STANDBY' WHEN p.role = 'STANDBY' THEN 'TO_PRIMARY' ELSE 'NOT_ALLOWED' END) AS status,"
            + " c.switchover_info FROM ob_cluster c LEFT JOIN ob_cluster p ON p.id = c.primary_id WHERE c.id = ?",
            new BeanPropertyRowMapper<>(SwitchOverInfo.class), connector.getClusterId());
    }

    @Override
    public List<ObStandbyStatus> listObStandbyStatus() {
        return jdbc().query("SELECT ob_cluster_id AS cluster_id, name AS cluster_name FROM ob_cluster WHERE primary_id = ?",
            new BeanPropertyRowMapper<>(ObStandbyStatus.class), connector.getClusterId());
    }

    @Override
    public void verifyDisconnectStandbyCluster(String clusterName, Long obClusterId, String newClusterName) {
        check(jdbc().queryForObject("SELECT COUNT(*) FROM ob_cluster WHERE id = ? AND role = 'STANDBY' AND name = ?"
            + " AND ob_cluster_id = ?", Integer.class, connector.getClusterId(), clusterName, obClusterId) == 1,
            "not the standby cluster " + clusterName + ":" + obClusterId);
    }

    @Override
    public void disconnectStandbyCluster(String clusterName, Long obClusterId, String newClusterName) {
        verifyDisconnectStandbyCluster(clusterName, obClusterId, newClusterName);
        jdbc().update("UPDATE ob_cluster SET name = ? WHERE id = ?", newClusterName, connector.getClusterId());
    }

    @Override
    public void switchoverToStandby() {
        check(getSwitchOverInfo().getStatus() == SwitchOverStatus.TO_STANDBY, "switchover to standby not allowed");
        jdbc().update("UPDATE ob_cluster SET role = 'STANDBY' WHERE id = ?", connector.getClusterId());
    }

    @Override
    public void switchoverToPrimary() {
        check(getSwitchOverInfo().getStatus() == SwitchOverStatus.TO_PRIMARY, "switchover to primary not allowed");
        long id = connector.getClusterId();
        Long formerPrimaryId = jdbc().queryForObject("SELECT primary_id FROM ob_cluster WHERE id = ?", Long.class, id);
        jdbc().update("UPDATE ob_cluster SET primary_id = ? WHERE id <> ? AND (id = ? OR primary_id = ?)", id, id,
            formerPrimaryId, formerPrimaryId);
        jdbc().update("UPDATE ob_cluster SET role = 'PRIMARY', primary_id = NULL WHERE id = ?", id);
    }

    @Override
    public void failoverToPrimary() {
        check(jdbc().update("UPDATE ob_cluster SET role = 'PRIMARY', primary_id = NULL WHERE id = ? AND role = 'STANDBY'",
            connector.getClusterId()) == 1, "not a standby cluster");
    }

    @Override
    public void removeStandbyCluster(Long obClusterId) {
        jdbc().update("UPDATE ob_cluster SET primary_id = NULL WHERE primary_id = ? AND ob_cluster_id = ?",
            connector.getClusterId(), obClusterId);
    }

    @Override
    public void setParameter(String name, String value) {
        jdbc().update("INSERT INTO ob_parameter (cluster_id, tenant_id, name, value) VALUES (?, 0, ?, ?)"
            + " ON DUPLICATE KEY UPDATE value = VALUES(value)", connector.getClusterId(), name, value);
    }

    @Override
    public String getParameter(String name) {
        return DataAccessUtils.singleResult(jdbc().queryForList("SELECT value FROM ob_parameter WHERE cluster_id = ?"
            + " AND tenant_id = 0 AND name = ?", String.class, connector.getClusterId(), name));
    }

    // as OB refuses a statement
    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new OceanBaseException(message);
        }
    }

    @Override
    public ObTenant getTenant(Long obTenantId) {
        return tenant("tenant_id = ?", obTenantId);
    }

    @Override
    public ObTenant getTenant(String tenantName) {
        return tenant("name = ?", tenantName);
    }

    // null when there is no such tenant
    private ObTenant tenant(String condition, Object value) {
        return jdbc().query("SELECT tenant_id, name AS tenant_name, type AS tenant_type, role AS tenant_role, protection_mode,"
            + " protection_level, sync_scn, IF(recovery_until_scn = 0, 4611686018427387903, recovery_until_scn)"
            + " AS recovery_until_scn, switchover_status FROM ob_tenant WHERE cluster_id = ? AND " + condition,
            new BeanPropertyRowMapper<>(ObTenant.class), connector.getClusterId(), value).stream().findFirst()
            .orElse(null);
    }

    @Override
    // null when the tenant has no archive dest
    public BackupStorageInfo getLogBackupStorageInfo(Long obTenantId) {
        return jdbc().queryForList("SELECT dest FROM ob_log_backup WHERE cluster_id = ? AND tenant_id = ?", String.class,
            connector.getClusterId(), obTenantId).stream().map(dest -> {
                BackupStorageInfo info = new BackupStorageInfo();
                info.setPath(dest);
                return info;
            }).findFirst().orElse(null);
    }

    @Override
    public Optional<ObLogBackupTask> getDoingLogBackupTask(Long obTenantId) {
        StandinTenants.runLogBackup(connector.getClusterId(), obTenantId);
        return jdbc().queryForList("SELECT checkpoint_scn FROM ob_log_backup WHERE cluster_id = ? AND tenant_id = ?"
            + " AND status = 'DOING'", Long.class, connector.getClusterId(), obTenantId).stream()
            .map(checkpointScn -> {
                ObLogBackupTask task = new ObLogBackupTask();
                task.setCheckpointScn(checkpointScn);
                return task;
            }).findFirst();
    }

    // null when the tenant has none; the user of a SERVICE source is the part before '@'
    @Override
    public ObLogRestoreSource getLogRestoreSource(Long obTenantId) {
        return jdbc().query("SELECT log_restore_source, recovery_delay FROM ob_tenant WHERE cluster_id = ?"
            + " AND tenant_id = ? AND log_restore_source IS NOT NULL", (rs, i) -> {
                String value = rs.getString(1);
                ObLogRestoreSource source = new ObLogRestoreSource();
                source.setType(value.substring(0, value.indexOf('=')));
                source.setRecoveryDelay(rs.getObject(2, Long.class));
                Matcher user = Pattern.compile("USER=([^@ ]+)").matcher(value);
                if (user.find()) {
                    LogRestoreSourceServiceValue serviceValue = new LogRestoreSourceServiceValue();
                    serviceValue.setUsername(user.group(1));
                    source.setServiceValue(serviceValue);
                }
                return source;
            }, connector.getClusterId(), obTenantId).stream().findFirst().orElse(null);
    }

    // one log stream per standby tenant; a primary restores none
    @Override
    public List<ObLsLogRestoreStatus> getLogRestoreStatus(Long obTenantId) {
        return jdbc().query("SELECT sync_status FROM ob_tenant WHERE cluster_id = ? AND tenant_id = ?"
            + " AND role = 'STANDBY'", new BeanPropertyRowMapper<>(ObLsLogRestoreStatus.class),
            connector.getClusterId(), obTenantId);
    }

    @Override
    // the stand-in recycles no log: every log stream still holds its logs from the start
    public Long getLsMaxBeginLsnTime(Long obTenantId) {
        return 0L;
    }

    @Override
    public List<ObResourcePool> listResourcePool(Long obTenantId) {
        return jdbc().query("SELECT * FROM ob_resource_pool WHERE cluster_id = ? AND tenant_id = ? ORDER BY pool_id",
            (rs, i) -> {
                ObResourcePool pool = new ObResourcePool();
                pool.setResourcePoolId(rs.getLong("pool_id"));
                pool.setName(rs.getString("name"));
                pool.setUnitCount(rs.getInt("unit_count"));
                pool.setZoneList(List.of(rs.getString("zone_list").split(";")));
                ObUnitConfig config = new ObUnitConfig();
                config.setMaxCpu(rs.getDouble("max_cpu"));
                config.setMinCpu(rs.getDouble("min_cpu"));
                config.setMemorySize(rs.getLong("memory_size"));
                config.setDataDiskSize(rs.getLong("data_disk_size"));
                pool.setObUnitConfig(config);
                return pool;
            }, connector.getClusterId(), obTenantId);
    }

    @Override
    public void createResourcePool(String name, ObUnitConfig unitConfig, Integer unitCount, List<String> zoneList) {
        StandinTenants.createResourcePool(connector.getClusterId(), name, unitConfig, unitCount, zoneList);
    }

    @Override
    public void createStandbyTenant(String tenantName, String resourcePoolName, ChangeLogRestoreSourceInput source) {
        StandinTenants.createStandbyTenant(connector.getClusterId(), tenantName, resourcePoolName, source);
    }

    @Override
    public void restoreStandbyTenant(String tenantName, String resourcePoolName, String dataBackupUri,
        String logBackupUri) {
        StandinTenants.restoreStandbyTenant(connector.getClusterId(), tenantName, resourcePoolName, dataBackupUri,
            logBackupUri);
    }

    @Override
    public void recoverUntilUnlimited(Long obTenantId) {
        check(jdbc().update("UPDATE ob_tenant SET recovery_until_scn = 0 WHERE cluster_id = ? AND tenant_id = ?"
            + " AND role = 'STANDBY'", connector.getClusterId(), obTenantId) == 1, "not a standby tenant: " + obTenantId);
    }

    @Override
    public void setTenantParameter(Long obTenantId, String name, String value) {
        jdbc().update("INSERT INTO ob_parameter (cluster_id, tenant_id, name, value) VALUES (?, ?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE value = VALUES(value)", connector.getClusterId(), obTenantId, name, value);
    }

    // kept as the tenant's parameter sync_standby_dest
    @Override
    public void modifySyncStandbyDest(Long obTenantId, ChangeLogRestoreSourceInput dest) {
        setTenantParameter(obTenantId, "sync_standby_dest", dest == null ? "" : StandinTenants.logRestoreSource(dest));
    }

    @Override
    public String getTenantParameter(Long obTenantId, String name) {
        return jdbc().queryForList("SELECT value FROM ob_parameter WHERE cluster_id = ? AND tenant_id = ? AND name = ?",
            String.class, connector.getClusterId(), obTenantId, name).stream().findFirst().orElse(null);
    }

    // the log stream (1) has no leader when the tenant has units and none is on an ACTIVE server
    @Override
    public List<Long> listLsIdWithoutLeader(Long obTenantId) {
        return jdbc().queryForList("SELECT 1 FROM ob_unit u JOIN ob_resource_pool p ON p.cluster_id = u.cluster_id"
            + " AND p.pool_id = u.pool_id LEFT JOIN ob_server s ON s.svr_ip = u.svr_ip AND s.svr_port = u.svr_port"
            + " AND s.status = 'ACTIVE' WHERE u.cluster_id = ? AND p.tenant_id = ? HAVING COUNT(s.svr_ip) = 0"
            + " AND COUNT(*) > 0", Long.class, connector.getClusterId(), obTenantId);
    }

    // a new dest stops the archive until it is started again
    @Override
    public void setLogBackupDest(Long obTenantId, String dest) {
        jdbc().update("INSERT INTO ob_log_backup (cluster_id, tenant_id, dest, status) VALUES (?, ?, ?, 'STOP')"
            + " ON DUPLICATE KEY UPDATE dest = VALUES(dest), status = 'STOP'", connector.getClusterId(), obTenantId,
            dest);
    }

    @Override
    public void startLogBackup(Long obTenantId) {
        check(jdbc().update("UPDATE ob_log_backup SET status = 'DOING' WHERE cluster_id = ? AND tenant_id = ?",
            connector.getClusterId(), obTenantId) == 1, "no log archive dest: " + obTenantId);
        StandinTenants.runLogBackup(connector.getClusterId(), obTenantId);
    }

    @Override
    public void modifyProtectionMode(Long obTenantId, TenantProtectionMode protectionMode) {
        // The protection level is set equal to the new mode at once, whereas in OB a tenant's
        // protection level can differ from its protection mode, for example while a standby
        // resynchronizes under maximum availability.
        check(jdbc().update("UPDATE ob_tenant SET protection_mode = ?, protection_level = ? WHERE cluster_id = ?"
            + " AND tenant_id = ? AND role = 'PRIMARY'", protectionMode.name(), protectionMode.getLevel().name(),
            connector.getClusterId(), obTenantId) == 1, "not a primary tenant: " + obTenantId);
    }

    @Override
    public String getServiceName(Long obTenantId) {
        return jdbc().queryForObject("SELECT service_name FROM ob_tenant WHERE cluster_id = ? AND tenant_id = ?",
            String.class, connector.getClusterId(), obTenantId);
    }

    // a tenant has one service name here: another must be deleted first
    @Override
    public void createServiceName(Long obTenantId, String serviceName) {
        check(jdbc().update("UPDATE ob_tenant SET service_name = ? WHERE cluster_id = ? AND tenant_id = ?"
            + " AND service_name IS NULL", serviceName, connector.getClusterId(), obTenantId) == 1,
            "service name exists: " + obTenantId);
    }

    @Override
    public void deleteServiceName(Long obTenantId, String serviceName) {
        check(jdbc().update("UPDATE ob_tenant SET service_name = NULL WHERE cluster_id = ? AND tenant_id = ?"
            + " AND service_name = ?", connector.getClusterId(), obTenantId, serviceName) == 1,
            "no service name " + serviceName);
    }
}
