// Stand-in for the OB SDK (OceanBase can't run here): tenant operations from the sys tenant.
package com.veldevel.ocp.obsdk.operator;

import com.veldevel.backup.core.obsdk.model.ObLogBackupTask;
import com.veldevel.ocp.obsdk.accessor.database.model.BackupStorageInfo;
import com.veldevel.ocp.obsdk.accessor.standby.model.ChangeLogRestoreSourceInput;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogRestoreSource;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLsLogRestoreStatus;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;

import java.util.List;
import java.util.Optional;

public interface TenantOperator {
    ObTenant getTenant(Long obTenantId);

    ObTenant getTenant(String tenantName);

    BackupStorageInfo getLogBackupStorageInfo(Long obTenantId);

    Optional<ObLogBackupTask> getDoingLogBackupTask(Long obTenantId);

    ObLogRestoreSource getLogRestoreSource(Long obTenantId);

    List<ObLsLogRestoreStatus> getLogRestoreStatus(Long obTenantId);

    Long getLsMaxBeginLsnTime(Long obTenantId);

    // CREATE STANDBY TENANT on that (free) resource pool, fed by the source
    void createStandbyTenant(String tenantName, String resourcePoolName, ChangeLogRestoreSourceInput source);

    // ALTER SYSTEM RESTORE as a standby tenant from the data backup and the log archive
    void restoreStandbyTenant(String tenantName, String resourcePoolName, String dataBackupUri, String logBackupUri);

    // ALTER SYSTEM RECOVER STANDBY TENANT UNTIL UNLIMITED
    void recoverUntilUnlimited(Long obTenantId);

    void setTenantParameter(Long obTenantId, String name, String value);

    // ALTER SYSTEM SET SYNC_STANDBY_DEST of a primary tenant; null clears it
    void modifySyncStandbyDest(Long obTenantId, ChangeLogRestoreSourceInput dest);

    // null when not set
    String getTenantParameter(Long obTenantId, String name);

    List<Long> listLsIdWithoutLeader(Long obTenantId);

    // ALTER SYSTEM SET LOG_ARCHIVE_DEST
    void setLogBackupDest(Long obTenantId, String dest);

    // ALTER SYSTEM ARCHIVELOG
    void startLogBackup(Long obTenantId);

    void modifyProtectionMode(Long obTenantId, TenantProtectionMode protectionMode);

    // the tenant's service name, null when it has none
    String getServiceName(Long obTenantId);

    // creates and starts it
    void createServiceName(Long obTenantId, String serviceName);

    // stops and deletes it
    void deleteServiceName(Long obTenantId, String serviceName);
}
