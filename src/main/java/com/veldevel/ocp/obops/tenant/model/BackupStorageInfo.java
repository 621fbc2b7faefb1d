/*
 * Storage type, URL and object-storage secret of one backup destination, as reported in
 * CheckPrimaryTenantResult.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.backup.core.enums.BackupStorageType;

import lombok.Data;

@Data
public class BackupStorageInfo {
    private BackupStorageType backupStorageType;
    private String storageUrl;
    private ObjectStorageSecretModel objectStorageSecretModel;
}
