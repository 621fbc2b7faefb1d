// Stand-in for the OB SDK's tenant accessors: standby and user access to a tenant of a stand-in OB cluster.
package com.veldevel.ocp.standin;

import static com.veldevel.ocp.standin.ObStandin.jdbc;

import com.veldevel.ocp.obsdk.accessor.ObAccessor;
import com.veldevel.ocp.obsdk.accessor.StandbyAccessor;
import com.veldevel.ocp.obsdk.accessor.UserAccessor;
import com.veldevel.ocp.obsdk.accessor.standby.model.ChangeLogRestoreSourceInput;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObAccessPoint;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogStream;
import com.veldevel.ocp.obsdk.accessor.user.model.ObUser;
import com.veldevel.ocp.obsdk.exception.OceanBaseException;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

// Opening one is the login check.
@RequiredArgsConstructor
public class StandinObAccessor implements ObAccessor, StandbyAccessor, UserAccessor {
    private final StandinObConnector connector;

    @Override
    public StandbyAccessor standby() {
        return this;
    }

    @Override
    public UserAccessor user() {
        return this;
    }

    // the SQL addresses of the servers of the tenant's units
    @Override
    public List<ObAccessPoint> getTenantAccessPoint() {
        return jdbc().query("SELECT DISTINCT s.svr_ip AS ip, s.sql_port AS port FROM ob_unit u JOIN ob_resource_pool p"
            + " ON p.cluster_id = u.cluster_id AND p.pool_id = u.pool_id JOIN ob_server s ON s.svr_ip = u.svr_ip"
            + " AND s.svr_port = u.svr_port WHERE u.cluster_id = ? AND p.tenant_id = ? ORDER BY 1, 2",
            new BeanPropertyRowMapper<>(ObAccessPoint.class), connector.getClusterId(), connector.getTenantId());
    }

    @Override
    public List<ObLogStream> getTenantLogStream() {
        return getTenantLogStreamHistory();
    }

    @Override
    // a tenant's one log stream (1), never dropped
    public List<ObLogStream> getTenantLogStreamHistory() {
        ObLogStream logStream = new ObLogStream();
        logStream.setLsId(1L);
        return List.of(logStream);
    }

    @Override
    public void startLogTransport() {
        updateTenant("sync_status = 'NORMAL'", "role = 'STANDBY'");
    }

    @Override
    public void suspendLogTransport() {
        updateTenant("sync_status = 'RESTORE SUSPEND'", "role = 'STANDBY'");
    }

    @Override
    public void verifySwitchoverToStandby() {
        if (jdbc().queryForObject("SELECT COUNT(*) FROM ob_tenant WHERE cluster_id = ? AND tenant_id = ?"
            + " AND role = 'PRIMARY' AND switchover_status = 'NORMAL'", Integer.class, connector.getClusterId(),
            connector.getTenantId()) != 1) {
            throw new OceanBaseException("tenant " + connector.getTenantId() + " can't switch over to standby");
        }
    }

    @Override
    public void switchoverToStandby() {
        updateTenant("role = 'STANDBY'", "role = 'PRIMARY' AND switchover_status = 'NORMAL'");
    }

    @Override
    public void switchoverToPrimary() {
        updateTenant("role = 'PRIMARY', sync_status = 'NORMAL'", "role = 'STANDBY' AND switchover_status = 'NORMAL'");
    }

    // as ALTER SYSTEM SET LOG_RESTORE_SOURCE takes it
    @Override
    public void changeLogRestoreSource(ChangeLogRestoreSourceInput input) {
        String source = StandinTenants.logRestoreSource(input);
        Long delay = input.getRecoveryDelaySeconds();
        jdbc().update("UPDATE ob_tenant SET log_restore_source = ?, recovery_delay = IFNULL(?, recovery_delay)"
            + " WHERE cluster_id = ? AND tenant_id = ?", source, delay == null ? null : delay * 1_000_000,
            connector.getClusterId(), connector.getTenantId());
    }

    @Override
    public void resetLogRestoreSource() {
        updateTenant("log_restore_source = NULL, recovery_delay = NULL", "TRUE");
    }

    // as OB refuses the statement when the tenant is not in that state
    private void updateTenant(String set, String state) {
        if (jdbc().update("UPDATE ob_tenant SET " + set + " WHERE cluster_id = ? AND tenant_id = ? AND " + state,
            connector.getClusterId(), connector.getTenantId()) != 1) {
            throw new OceanBaseException("tenant " + connector.getTenantId() + " is not in state " + state);
        }
    }

    @Override
    public Optional<ObUser> getUser(String username) {
        return jdbc().queryForObject("SELECT COUNT(*) FROM ob_user WHERE cluster_id = ? AND tenant_id = ? AND username = ?",
            Integer.class, connector.getClusterId(), connector.getTenantId(), username) == 0 ? Optional.empty()
            : Optional.of(new ObUser());
    }

    @Override
    public void alterUserPassword(String username, String password) {
        // A user that does not exist is not changed and raises no error here, whereas OB refuses
        // to change the password of a user that doesn't exist.
        jdbc().update("UPDATE ob_user SET password = ? WHERE cluster_id = ? AND tenant_id = ? AND username = ?",
            password, connector.getClusterId(), connector.getTenantId(), username);
        StandinTenants.replayUsers(connector.getClusterId(), connector.getTenantId());
    }

    @Override
    public void createUser(String username, String password) {
        jdbc().update("INSERT INTO ob_user (cluster_id, tenant_id, username, password) VALUES (?, ?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE password = VALUES(password)", connector.getClusterId(), connector.getTenantId(),
            username, password);
        StandinTenants.replayUsers(connector.getClusterId(), connector.getTenantId());
    }
}
