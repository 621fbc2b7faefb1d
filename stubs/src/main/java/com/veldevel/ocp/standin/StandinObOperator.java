// Stand-in for the OB SDK's sys-tenant operators: cluster, tenant and resource operations on a stand-in OB cluster.
package com.veldevel.ocp.standin;

import static com.veldevel.ocp.standin.ObStandin.jdbc;

import com.veldevel.backup.core.obsdk.model.ObLogBackupTask;
import com.veldevel.ocp.obsdk.accessor.database.model.BackupStorageInfo;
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
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

// Methods no task calls yet throw: the issues of those tasks write them on the same tables.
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
        return jdbc().query("SELECT svr_ip, status FROM ob_server WHERE cluster_id = ? ORDER BY zone, svr_ip, svr_port",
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
        throw new UnsupportedOperationException("OB stand-in");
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
        throw new UnsupportedOperationException("OB stand-in");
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

    // as OB refuses a statement
    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new OceanBaseException(message);
        }
    }

    @Override
    public ObTenant getTenant(Long obTenantId) {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public ObTenant getTenant(String tenantName) {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public BackupStorageInfo getLogBackupStorageInfo(Long obTenantId) {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public Optional<ObLogBackupTask> getDoingLogBackupTask(Long obTenantId) {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public ObLogRestoreSource getLogRestoreSource(Long obTenantId) {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public List<ObLsLogRestoreStatus> getLogRestoreStatus(Long obTenantId) {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public Long getLsMaxBeginLsnTime(Long obTenantId) {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public List<ObResourcePool> listResourcePool(Long obTenantId) {
        throw new UnsupportedOperationException("OB stand-in");
    }
}
