/*
 * Declares backup lookups for tenants: the maximum recoverable time, data and log backup configs
 * read remotely or locally, parsing an inner log backup config, and saving log backup storage
 * info. BackupStorageConfigSnapshot groups a data config, a log storage mode and an optional log
 * config, exposing only getters and a builder.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.backup.core.data.model.TenantBackupFormatInfo;
import com.veldevel.ocp.backup.enums.LogStorageMode;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;

import java.time.OffsetDateTime;
import java.util.Optional;

import lombok.Builder;
import lombok.Getter;

public interface McTenantBackupHelper {

    Optional<OffsetDateTime> getTenantMaxRecoverableTime(Long clusterId, McObTenant tenant, BackupConfig backupConfig);

    BackupConfig getRemoteTenantBackupConfig(McObTenant mcObTenant);

    Optional<BackupStorageConfigSnapshot> getRemoteTenantBackupStorageConfig(McObTenant tenant);

    BackupConfig getRemoteTenantLogBackupConfig(McObTenant tenant);

    void saveLogBackupStorageInfo(Long ocpClusterId, Long tenantId, BackupConfig config);

    TenantBackupFormatInfo getTenantInfoFromBackup(Long clusterId, McObTenant tenant, BackupConfig backupConfig);

    Optional<BackupConfig> getLogBackupConfig(Long ocpClusterId, Long tenantId);

    /**
     * Unlike getRemoteTenantLogBackupConfig, which returns a BackupConfig directly, this returns
     * an Optional.
     */
    Optional<BackupConfig> parseInnerLogBackupConfig(McObTenant tenant);

    @Getter
    @Builder
    class BackupStorageConfigSnapshot {
        private BackupConfig dataBackupConfig;
        private LogStorageMode logStorageMode;
        // null unless the log storage mode is INDEPENDENT
        private BackupConfig logBackupConfig;
    }
}
