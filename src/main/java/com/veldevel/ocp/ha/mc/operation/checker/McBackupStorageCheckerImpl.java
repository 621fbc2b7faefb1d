/*
 * Implements the multi-cluster backup storage checker. The storage reachability check is handed to
 * the checker registered for the config's storage type. The backup checks call the helper and turn
 * a false answer into a localized invalid entry. Failed checks are written to the shared result
 * object rather than thrown, so callers read the result after running the checks they need.
 */
package com.veldevel.ocp.ha.mc.operation.checker;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.ha.mc.McBackupStorageChecker;
import com.veldevel.ocp.obops.tenant.BackupStorageChecker;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageConfigResult;

import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class McBackupStorageCheckerImpl implements McBackupStorageChecker {

    @Resource
    private McBackupStorageCheckHelper mcBackupStorageCheckHelper;

    @Override
    public void checkStorageVisitable(Long clusterId, BackupConfig backupConfig,
        TestBackupStorageConfigResult result) {
        // The checker is picked by the config's storage type, and it writes its findings straight
        // into the same result.
        BackupStorageChecker.getChecker(backupConfig.getBackupStorageType())
            .checkStorageVisitable(clusterId, backupConfig, result);
    }

    @Override
    public void checkBackupCompletable(Long clusterId, McObTenant tenant, BackupConfig backupConfig,
        TestBackupStorageConfigResult result) {
        log.info("Check backup data completable for tenant:{}, backup config:{}", tenant.getTenantName(), backupConfig);
        // The helper also returns false on lookup errors. Such errors are therefore reported as an
        // incomplete backup, with the tenant name as the message argument.
        Boolean completable = mcBackupStorageCheckHelper.checkBackupCompletable(clusterId, tenant, backupConfig);
        if (!completable) {
            log.warn("Backup data of tenant:{} is not completable", tenant.getTenantName());
            mcBackupStorageCheckHelper.addInvalidMsg(result, ErrorCodes.OB_STANDBY_TENANT_PRIMARY_BACKUP_INCOMPLETE,
                tenant.getTenantName());
        }
    }

    public void tryCheckBackupValid(Long clusterId, McObTenant tenant, BackupConfig backupConfig,
        TestBackupStorageConfigResult result) {
        // Only custom storage is compared against the tenant. Otherwise the result is left
        // untouched.
        if (!backupConfig.isUseCustomStorage()) {
            log.info("No need to check backup valid because useCustomStorage is false");
            return;
        }
        log.info("Check backup data valid for tenant:{}, backup config:{}", tenant.getTenantName(), backupConfig);
        Boolean valid = mcBackupStorageCheckHelper.tryCheckBackupValid(clusterId, tenant, backupConfig);
        if (!valid) {
            log.warn("Backup data is not match with tenant:{}", tenant.getTenantName());
            // The not-match message is added without arguments.
            mcBackupStorageCheckHelper.addInvalidMsg(result, ErrorCodes.OB_STANDBY_TENANT_PRIMARY_BACKUP_NOT_MATCH);
        }
    }
}
