/*
 * Reads and writes the credential table of one metadb through the JdbcTemplate it is given. Every
 * lookup goes through listCredentials, which filters by target type, cluster, tenant and user.
 * Each single-value method takes the lowest-id match.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.metadb.repo.credential.CredentialEntity;
import com.veldevel.ocp.core.model.credential.ObJdbcSecret;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The credentials kept in one OCP cluster's metadb (the local one, or another cluster's).
 */
@RequiredArgsConstructor
public class IamOperationManagerImpl implements IamOperationManager {
    private final JdbcTemplate jdbcTemplate;

    public List<CredentialEntity> listCredentials(String targetType, String clusterName, String tenantName,
        String username) {
        // <=> is null-safe equality, so a null tenantName matches rows whose tenant_name is NULL.
        // ORDER BY id makes findFirst return the oldest matching row.
        return jdbcTemplate.query("SELECT * FROM credential WHERE target_type = ? AND cluster_name = ?"
            + " AND tenant_name <=> ? AND username = ? ORDER BY id", new BeanPropertyRowMapper<>(CredentialEntity.class),
            targetType, clusterName, tenantName, username);
    }

    @Override
    public Optional<CredentialEntity> getObCredential(String clusterName, String tenantName, String username) {
        return listCredentials("OB", clusterName, tenantName, username).stream().findFirst();
    }

    @Override
    public Optional<String> acquireObProxyPassword(String obproxyClusterName) {
        // OBProxy credentials have no tenant, and this lookup always uses the user root@proxysys.
        return listCredentials("OBPROXY", obproxyClusterName, null, "root@proxysys").stream().findFirst()
            .map(CredentialEntity::getPassword);
    }

    @Override
    public Optional<String> acquireTenantPassword(String clusterName, String tenantName, String username) {
        return getObCredential(clusterName, tenantName, username).map(CredentialEntity::getPassword);
    }

    @Override
    public void saveObCredential(ObJdbcSecret secret) {
        // target_type is fixed to OB. On a duplicate key only the password is overwritten, and the
        // other columns keep their stored values.
        jdbcTemplate.update("INSERT INTO credential (target_type, cluster_id, cluster_name, tenant_id, tenant_name,"
            + " username, password) VALUES ('OB', ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE password = VALUES(password)",
            secret.getClusterId(), secret.getClusterName(), secret.getTenantId(), secret.getTenantName(),
            secret.getUsername(), secret.getPassword());
    }
}
