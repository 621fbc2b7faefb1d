/*
 * Checks whether a tenant's backup, read through a given backup config, can support a standby
 * tenant, and records failures on a test result. checkBackupCompletable compares the backup's
 * maximum recoverable time with the latest log-stream begin time read from the live cluster.
 * tryCheckBackupValid compares the tenant and cluster identifiers stored in the backup with those
 * in the management metadata. Both checks log any failure and return false instead of throwing.
 * addInvalidMsg then turns a failed check into a localized entry on the result.
 */
package com.veldevel.ocp.ha.mc.operation.checker;

import com.veldevel.backup.core.data.model.TenantBackupFormatInfo;
import com.veldevel.ocp.common.time.TimeUtils;
import com.veldevel.ocp.core.i18n.ErrorCode;
import com.veldevel.ocp.core.i18n.I18nService;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageConfigResult;
import com.veldevel.ocp.obsdk.operator.TenantOperator;

import jakarta.annotation.Resource;

import java.time.OffsetDateTime;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class McBackupStorageCheckHelper {

    @Resource
    private McTenantBackupHelper mcTenantBackupHelper;
    @Resource
    private McObClusterOperatorFactory mcObClusterOperatorFactory;
    @Resource
    private I18nService i18nService;

    /**
     * Returns true only when the largest log-stream begin time comes strictly before the backup's
     * maximum recoverable time. An absent recoverable time returns false. Any exception from the
     * lookups, the operator or unboxing is logged and also returns false.
     */
    public Boolean checkBackupCompletable(Long clusterId, McObTenant tenant, BackupConfig backupConfig) {
        try {
            OffsetDateTime maxRecoverableTime = mcTenantBackupHelper
                .getTenantMaxRecoverableTime(clusterId, tenant, backupConfig).orElse(null);
            if (maxRecoverableTime == null) {
                log.warn("Failed to get max recoverable time of tenant {}", tenant.getTenantName());
                return false;
            }
            // The operator comes from the cluster name alone. The factory implementation shown
            // builds this connection to the sys tenant from the cluster's tenant metadata.
            TenantOperator tenantOperator = mcObClusterOperatorFactory.createObOperator(tenant.getClusterName())
                .tenant();
            Long maxBeginLsn = tenantOperator.getLsMaxBeginLsnTime(tenant.getObTenantId());
            // The begin value is divided by 1000 before being read as epoch microseconds, so it is
            // treated as nanoseconds. For example, 1_700_000_000_000_000_000 becomes
            // 1_700_000_000_000_000 µs. Equal times give false, because isBefore is strict.
            return TimeUtils.ofEpochMicro(maxBeginLsn / 1000).isBefore(maxRecoverableTime);
        } catch (Exception ex) {
            log.warn("Failed to check backup completable of tenant {}", tenant.getTenantName(), ex);
            return false;
        }
    }

    /**
     * Returns true only when the backup's tenant id, cluster id and cluster name all equal the
     * live values. A null id in the backup info makes equals return false. An exception, such as a
     * missing primary cluster, is logged and returns false.
     */
    public Boolean tryCheckBackupValid(Long clusterId, McObTenant tenant, BackupConfig backupConfig) {
        try {
            TenantBackupFormatInfo tenantInfoFromBackup = mcTenantBackupHelper.getTenantInfoFromBackup(clusterId, tenant, backupConfig);
            log.info("Tenant info from backup: {}", tenantInfoFromBackup);
            log.info("Tenant info from ocp: {}", tenant);
            boolean isTenantMessageSame = tenant.getObTenantId().equals(tenantInfoFromBackup.getObTenantId());
            // The cluster is looked up as the primary cluster with this name, through the leader's
            // manager. The backup is therefore matched against the primary's identifiers.
            McObClusterOperationManager mcObClusterOperationManager = OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
            McObCluster cluster = mcObClusterOperationManager.getPrimaryMcObClusterByName(tenant.getClusterName());
            boolean isClusterMessageSame = cluster.getObClusterId().equals(tenantInfoFromBackup.getObClusterId())
                && cluster.getObClusterName().equals(tenantInfoFromBackup.getClusterName());
            return isTenantMessageSame && isClusterMessageSame;
        } catch (Exception ex) {
            log.warn("Failed to check backup valid of tenant {}", tenant.getTenantName(), ex);
            return false;
        }
    }

    public void addInvalidMsg(TestBackupStorageConfigResult result, ErrorCode errorCode, Object... args) {
        // The same args fill the localized message and are also stored raw alongside the error
        // code.
        result.addInvalidResult(errorCode, i18nService.i18n(errorCode.getKey(), args), args);
    }
}
