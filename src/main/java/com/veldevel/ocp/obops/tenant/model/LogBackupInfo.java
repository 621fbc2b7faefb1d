/*
 * Storage type and log backup URL of a tenant, derived from a BackupConfig.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.backup.core.enums.BackupStorageType;

import lombok.Data;

@Data
public class LogBackupInfo {
    private BackupStorageType backupStorageType;
    private String logBackupUrl;

    public static LogBackupInfo fromBackupConfig(BackupConfig config) {
        LogBackupInfo info = new LogBackupInfo();
        info.setBackupStorageType(config.getBackupStorageType());
        // Goes through the sanitising getter, so the URL's query part is dropped; config must not
        // be null.
        info.setLogBackupUrl(config.getSanitizedCompleteLogBackupUrl());
        return info;
    }
}
