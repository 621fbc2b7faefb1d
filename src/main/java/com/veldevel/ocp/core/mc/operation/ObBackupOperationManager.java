/*
 * Declares the backup operations one OCP cluster's metadb offers: a tenant's log backup storage
 * record, read and saved by tenant id, and its backup mode and storage JSON, looked up by cluster
 * and tenant names.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.backup.core.enums.BackupMode;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantLogBackupStorageEntity;

import java.util.Optional;

public interface ObBackupOperationManager {

    ObTenantLogBackupStorageEntity getLogBackupInfo(Long tenantId);

    Optional<BackupMode> getObBackupMode(String clusterName, String tenantName);

    Optional<String> getObBackupStorageJson(String clusterName, String tenantName);

    void saveLogBackupStorageInfo(ObTenantLogBackupStorageEntity entity);
}
