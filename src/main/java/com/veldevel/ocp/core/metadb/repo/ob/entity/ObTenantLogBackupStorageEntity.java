package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.backup.core.enums.BackupStorageType;

import java.util.List;

import lombok.Data;

@Data
public class ObTenantLogBackupStorageEntity {
    private Long tenantId;
    private String logBackupStorageUrl;
    private BackupStorageType storageType;
    private ObjectStorageSecretDto objectStorageSecretDto;
    private List<BackupAdvancedConfigDto> advancedConfigList;
}
