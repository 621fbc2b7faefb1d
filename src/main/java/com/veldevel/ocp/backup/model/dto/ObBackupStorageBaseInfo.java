/*
 * One backup storage: a type, a URL, one credential field per kind of store and extra key/value
 * settings.
 */
package com.veldevel.ocp.backup.model.dto;

import com.veldevel.backup.core.enums.BackupStorageType;

import java.util.List;

import lombok.Data;

@Data
public class ObBackupStorageBaseInfo {
    private BackupStorageType backupStorageType;
    private String storageUrl;
    private ObjectStorageAccessKey objectStorageAccessKey;
    private OssAccessKey ossAccessKey;
    private CosAccessKey cosAccessKey;
    private S3AccessKey s3AccessKey;
    private List<BackupAdvancedConfigInfo> advancedConfigList;

    /**
     * Checks only type and URL; a URL of spaces fails like null, and credentials are never
     * checked.
     */
    public void validate() {
        if (backupStorageType == null || storageUrl == null || storageUrl.isBlank()) {
            throw new IllegalArgumentException("backupStorageType and storageUrl are required");
        }
    }
}
