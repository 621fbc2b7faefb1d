/*
 * Backup storage settings: data storage, a log storage mode and a separate log storage entry.
 */
package com.veldevel.ocp.backup.model.dto;

import com.veldevel.ocp.backup.enums.LogStorageMode;

import lombok.Data;

@Data
public class ObBackupServiceStorageConfig {
    private ObBackupStorageBaseInfo obBackupStorageBaseInfo;
    private LogStorageMode logStorageMode;
    private ObBackupStorageBaseInfo logBackupStorageBaseInfo;
}
