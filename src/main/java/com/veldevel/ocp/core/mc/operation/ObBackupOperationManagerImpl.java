/*
 * Implements the backup operations with plain SQL over the JdbcTemplate it is given. Log backup
 * storage rows are mapped by hand, turning the enum name and JSON columns back into objects, and
 * are written back the same way with REPLACE INTO. Both strategy reads share one helper that
 * selects a single column from ob_backup_strategy by cluster and tenant names.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.backup.core.enums.BackupMode;
import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.metadb.repo.ob.entity.BackupAdvancedConfigDto;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantLogBackupStorageEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObjectStorageSecretDto;

import java.util.Optional;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The backup records kept in one OCP cluster's metadb (the local one, or another cluster's): each tenant's
 * backup strategy (its mode and storage, as JSON) and the log backup storage of its standby tenants.
 */
public class ObBackupOperationManagerImpl implements ObBackupOperationManager {
    private final JdbcTemplate jdbcTemplate;

    public ObBackupOperationManagerImpl(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    // null when there is no record
    @Override
    public ObTenantLogBackupStorageEntity getLogBackupInfo(Long tenantId) {
        // Maps the rows by hand and keeps only the first one. storage_type must hold a
        // BackupStorageType constant name, because valueOf throws on any other value, including
        // null.
        return jdbcTemplate.query("SELECT * FROM ob_tenant_log_backup_storage WHERE tenant_id = ?", (rs, i) -> {
            ObTenantLogBackupStorageEntity entity = new ObTenantLogBackupStorageEntity();
            entity.setTenantId(rs.getLong("tenant_id"));
            entity.setLogBackupStorageUrl(rs.getString("log_backup_storage_url"));
            entity.setStorageType(BackupStorageType.valueOf(rs.getString("storage_type")));
            String secret = rs.getString("object_storage_secret_json");
            // A NULL JSON column leaves the field null instead of giving an empty object or list.
            entity.setObjectStorageSecretDto(secret == null ? null : JsonUtils.fromJson(secret, ObjectStorageSecretDto.class));
            String advanced = rs.getString("advanced_config_json");
            entity.setAdvancedConfigList(advanced == null ? null
                    : JsonUtils.fromJsonList(advanced, BackupAdvancedConfigDto.class));
            return entity;
        }, tenantId).stream().findFirst().orElse(null);
    }

    @Override
    public Optional<BackupMode> getObBackupMode(String clusterName, String tenantName) {
        // The Optional is empty when no strategy row exists; a stored value that is not a
        // BackupMode name makes valueOf throw.
        return strategy("backup_mode", clusterName, tenantName).map(BackupMode::valueOf);
    }

    @Override
    public Optional<String> getObBackupStorageJson(String clusterName, String tenantName) {
        return strategy("storage_json", clusterName, tenantName);
    }

    @Override
    public void saveLogBackupStorageInfo(ObTenantLogBackupStorageEntity entity) {
        // Requires a non-null storage type because its name() is written; a null secret or null
        // config list is stored as NULL.
        jdbcTemplate.update("REPLACE INTO ob_tenant_log_backup_storage (tenant_id, log_backup_storage_url, storage_type,"
                + " object_storage_secret_json, advanced_config_json) VALUES (?, ?, ?, ?, ?)", entity.getTenantId(),
                entity.getLogBackupStorageUrl(), entity.getStorageType().name(),
                entity.getObjectStorageSecretDto() == null ? null : JsonUtils.toJsonString(entity.getObjectStorageSecretDto()),
                entity.getAdvancedConfigList() == null ? null : JsonUtils.toJsonString(entity.getAdvancedConfigList()));
    }

    /**
     * The column name is joined into the SQL text, so callers pass only the fixed names used in
     * this class; each row yields one String, and only the first is kept.
     */
    private Optional<String> strategy(String column, String clusterName, String tenantName) {
        return jdbcTemplate.queryForList("SELECT " + column + " FROM ob_backup_strategy WHERE cluster_name = ?"
                + " AND tenant_name = ?", String.class, clusterName, tenantName).stream().findFirst();
    }
}
