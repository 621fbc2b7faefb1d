package com.veldevel.ocp.obops.tenant;

import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageConfigResult;

public interface BackupStorageChecker {

    static BackupStorageChecker getChecker(BackupStorageType backupStorageType) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    void checkStorageVisitable(Long clusterId, BackupConfig backupConfig, TestBackupStorageConfigResult result);
}
