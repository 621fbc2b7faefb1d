// Stand-in for the OB backup library: kind of backup storage.
package com.veldevel.backup.core.enums;

public enum BackupStorageType {
    BACKUP_STORAGE_FILE, BACKUP_STORAGE_OSS, BACKUP_STORAGE_COS, BACKUP_STORAGE_S3;

    public boolean notFile() {
        return this != BACKUP_STORAGE_FILE;
    }
}
