// Stand-in for the OB SDK (OceanBase can't run here): tenant operations from the sys tenant.
package com.veldevel.ocp.obsdk.operator;

import com.veldevel.backup.core.obsdk.model.ObLogBackupTask;
import com.veldevel.ocp.obsdk.accessor.database.model.BackupStorageInfo;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogRestoreSource;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLsLogRestoreStatus;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;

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
}
