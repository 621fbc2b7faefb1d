package com.veldevel.ocp.obops.util;

import com.veldevel.ocp.common.lang.Pair;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obsdk.accessor.database.model.BackupStorageInfo;

public final class BackupUtils {

    public static BackupConfig buildBackupConfig(BackupStorageInfo storageInfo) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }

    public static Pair<String, String> formatBackupStorage(BackupConfig backupConfig) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }

    public static String formatDataBackupUrl(String storageUrl, McObTenant tenant, Long obClusterId) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public static String formatLogBackupUrl(String storageUrl, McObTenant tenant, Long obClusterId) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public static String formatLogBackupUrl(String storageUrl, ObTenantEntity tenant) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }
}
