/*
 * Declares two void checks of a backup configuration for an OB cluster, one also given a tenant;
 * both take a TestBackupStorageConfigResult as their last argument.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageConfigResult;

public interface McBackupStorageChecker {

    void checkStorageVisitable(Long clusterId, BackupConfig backupConfig, TestBackupStorageConfigResult result);

    void checkBackupCompletable(Long clusterId, McObTenant tenant, BackupConfig backupConfig,
            TestBackupStorageConfigResult result);
}
