package com.veldevel.ocp.obops.util;

import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.ocp.common.lang.Pair;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obsdk.accessor.database.model.BackupStorageInfo;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public final class BackupUtils {

    // the log archive a tenant has in OB, of the storage its scheme names
    public static BackupConfig buildBackupConfig(BackupStorageInfo storageInfo) {
        BackupConfig config = new BackupConfig();
        config.setUseCustomStorage(true);
        config.setLogBackupUrl(storageInfo.getPath());
        config.setBackupStorageType(BackupStorageType.valueOf("BACKUP_STORAGE_"
                + StringUtils.substringBefore(storageInfo.getPath(), "://").toUpperCase(Locale.ROOT)));
        return config;
    }

    // the data and the log destination, as OB takes them
    public static Pair<String, String> formatBackupStorage(BackupConfig backupConfig) {
        // Data URL first, log URL second.
        return Pair.of(backupConfig.getDataBackupUrl(), backupConfig.getLogBackupUrl());
    }

    public static String formatDataBackupUrl(String storageUrl, McObTenant tenant, Long obClusterId) {
        return tenantBackupUrl(storageUrl, tenant.getClusterName(), obClusterId, tenant.getObTenantId());
    }

    public static String formatLogBackupUrl(String storageUrl, McObTenant tenant, Long obClusterId) {
        return tenantBackupUrl(storageUrl, tenant.getClusterName(), obClusterId, tenant.getObTenantId());
    }

    public static String formatLogBackupUrl(String storageUrl, ObTenantEntity tenant) {
        return tenantBackupUrl(storageUrl, tenant.getObCluster().getName(), tenant.getObCluster().getObClusterId(),
                tenant.getObTenantId());
    }

    // a tenant keeps its data backup and its log archive in one directory of the storage
    private static String tenantBackupUrl(String storageUrl, String clusterName, Long obClusterId, Long obTenantId) {
        return StringUtils.removeEnd(storageUrl, "/") + "/" + clusterName + "/" + obClusterId + "/" + obTenantId;
    }

    // the directory of a file storage URL (file:///dir), on this machine
    public static Path fileStoragePath(String url) {
        return Paths.get(StringUtils.substringBefore(url, "?").replaceFirst("^file:(//)?", ""));
    }
}
