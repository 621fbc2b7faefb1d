/*
 * Validates and prepares changes to a standby tenant's recovery delay across multiple OCP
 * clusters. The three-argument validate looks up the primary tenant only when a positive delay is
 * asked for in network mode. It then hands off to the four-argument validate, which checks that
 * the delay can be configured, the tenant's live protection mode, and that a network-mode primary
 * exists. resolveRecoveryDelaySeconds reads the current delay from the standby's log restore
 * source when the caller gives none. buildChangeInput finds the primary and builds a
 * restore-source change from either the primary's log backup storage or its network access points
 * and read-only user credentials, then sets the delay on it.
 */
package com.veldevel.ocp.ha.mc.operation.helper;

import com.veldevel.ocp.common.lang.Pair;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.IamOperationManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.executor.internal.util.LogMaskUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.ha.mc.McStandbyRecoveryDelayHelper;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.util.StandbyRecoveryDelayUtils;
import com.veldevel.ocp.obops.tenant.util.TenantValidateUtils;
import com.veldevel.ocp.obops.util.BackupUtils;
import com.veldevel.ocp.obsdk.accessor.StandbyAccessor;
import com.veldevel.ocp.obsdk.accessor.standby.model.ChangeLogRestoreSourceInput;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObAccessPoint;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogRestoreSource;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;

import jakarta.annotation.Resource;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class McStandbyRecoveryDelayHelperImpl implements McStandbyRecoveryDelayHelper {

    /**
     * Opens tenant operators by OB cluster name, used for both the standby's and the primary's
     * clusters.
     */
    @Resource
    private McObClusterOperatorFactory mcObClusterOperatorFactory;

    @Resource
    private McObTenantAccessorFactory mcObTenantAccessorFactory;

    @Resource
    private McTenantBackupHelper mcTenantBackupHelper;

    @Override
    public void validate(ObTenantEntity standby, McObTenant mcStandby, Long recoveryDelaySeconds) {
        // Primary stays null unless it is needed; the four-argument validate only rejects a null
        // primary when the delay is positive and the mode is NETWORK, so skipping the lookup in
        // other cases cannot cause a false rejection.
        McObTenant primary = null;
        if (recoveryDelaySeconds != null && recoveryDelaySeconds > 0
                && LogTransportMode.NETWORK.equals(mcStandby.getLogTransportMode())) {
            McObTenantOperationManager tenantOperationManager =
                    OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
            primary = tenantOperationManager.getMcObTenant(mcStandby.getPrimaryTenantOcpClusterId(),
                    mcStandby.getPrimaryTenantId());
        }
        validate(standby, primary, mcStandby.getLogTransportMode(), recoveryDelaySeconds);
    }

    @Override
    public void validate(ObTenantEntity standby, McObTenant targetPrimary, LogTransportMode targetMode,
            Long recoveryDelaySeconds) {
        // Validate configurable
        StandbyRecoveryDelayUtils.validateModification(standby, recoveryDelaySeconds);

        // Auto-unboxing requires recoveryDelaySeconds to be non-null here; a delay of zero skips
        // both the protection-mode check and the primary check.
        if (recoveryDelaySeconds > 0) {
            TenantOperator tenantOperator = mcObClusterOperatorFactory.createObOperator(standby.getObCluster().getName())
                    .tenant();
            // The tenant is read live from OB rather than from the metadb entity, so the
            // protection mode checked is the one currently in effect.
            ObTenant obTenant = tenantOperator.getTenant(standby.getObTenantId());
            StandbyRecoveryDelayUtils.validateProtectionMode(obTenant.getProtectionMode());

            // Validate primary tenant in network mode
            ExceptionUtils.require(!LogTransportMode.NETWORK.equals(targetMode) || targetPrimary != null,
                    ErrorCodes.OB_STANDBY_TENANT_PRIMARY_TENANT_NOT_FOUND, standby.getName());
        }
    }

    @Override
    public boolean isPrimaryLogBackupOn(McObTenant primary) {
        // Log backup counts as on only while the primary's cluster reports an in-progress log
        // backup task for its OB tenant id.
        TenantOperator primaryOperator = mcObClusterOperatorFactory.createObOperator(primary.getClusterName()).tenant();
        return primaryOperator.getDoingLogBackupTask(primary.getObTenantId()).isPresent();
    }

    /**
     * Get the latest recovery delay seconds from ob for given standby tenant, unless a requested value is given.
     *
     * @param standby Standby tenant
     * @return Delay in second.
     */
    @Override
    public Long resolveRecoveryDelaySeconds(ObTenantEntity standby, Long requestedRecoveryDelaySeconds) {
        // A caller-supplied value, including zero, wins without any OB query.
        if (requestedRecoveryDelaySeconds != null) {
            return requestedRecoveryDelaySeconds;
        }

        // Check version support
        if (!TenantValidateUtils.versionSupportStandbyRecoveryDelay(standby.getObCluster().getObVersion())) {
            // Null here means the cluster version cannot hold a recovery delay, which callers can
            // tell apart from the 0 returned when OB reports no delay.
            return null;
        }
        // Get ob log restore source
        ObLogRestoreSource restoreSource;
        boolean hasRestoreSource;
        try {
            TenantOperator tenantOperator = mcObClusterOperatorFactory.createObOperator(standby.getObCluster().getName())
                    .tenant();
            restoreSource = tenantOperator.getLogRestoreSource(standby.getObTenantId());
            hasRestoreSource = restoreSource != null;
        } catch (Exception ex) {
            // Any failure creating the operator or reading the source is logged with its cause and
            // rethrown as the query-failed error for this tenant.
            log.warn("Failed to resolve recovery delay for standby tenant {}", standby.getName(), ex);
            throw ErrorCodes.OB_STANDBY_RECOVERY_DELAY_QUERY_FAILED.exception(standby.getName());
        }

        // Kept outside the try so that a missing source raises the same error code without being
        // caught and logged as a query failure.
        ExceptionUtils.require(hasRestoreSource,
                ErrorCodes.OB_STANDBY_RECOVERY_DELAY_QUERY_FAILED, standby.getName());

        Long recoveryDelay = restoreSource.getRecoveryDelay();
        // The restore source value is divided by 1,000,000 to give seconds; null becomes 0 and
        // negatives clamp to 0. For example 90,500,000 gives 90, because integer division
        // truncates.
        return recoveryDelay == null ? 0L : Math.max(recoveryDelay, 0L) / 1000000L;
    }

    /**
     * The primary is looked up through the leader-preferring manager. LOG_BACKUP mode builds from
     * backup storage, and any other mode, including null, builds the network form.
     */
    public ChangeLogRestoreSourceInput buildChangeInput(McObTenant standby, Long recoveryDelaySeconds) {
        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        McObTenant primary = tenantOperationManager.getMcObTenant(standby.getPrimaryTenantOcpClusterId(),
                standby.getPrimaryTenantId());
        ExceptionUtils.require(primary != null, ErrorCodes.OB_STANDBY_TENANT_PRIMARY_TENANT_NOT_FOUND,
                standby.getTenantName());
        ChangeLogRestoreSourceInput input;
        if (LogTransportMode.LOG_BACKUP.equals(standby.getLogTransportMode())) {
            input = buildLogBackupChangeInput(primary);
        } else {
            input = buildNetworkChangeInput(standby, primary);
        }
        // The delay is set after either builder so both forms carry it; the input is masked before
        // logging because the network form is built with the primary's password.
        input.setRecoveryDelaySeconds(recoveryDelaySeconds);
        log.info("Built recovery delay change input for tenant {}: {}", standby.getTenantName(),
                LogMaskUtils.mask(input.toString()));
        return input;
    }

    /**
     * Reuses the username already in the standby's restore source, fetches that user's password
     * from the primary cluster's IAM manager, and adds the primary's current access points.
     */
    private ChangeLogRestoreSourceInput buildNetworkChangeInput(McObTenant standby, McObTenant primary) {
        TenantOperator standbyOperator = mcObClusterOperatorFactory.createObOperator(standby.getClusterName()).tenant();
        ObLogRestoreSource restoreSource = standbyOperator.getLogRestoreSource(standby.getObTenantId());
        ExceptionUtils.require(restoreSource != null && restoreSource.getServiceValue() != null,
                ErrorCodes.OB_STANDBY_TENANT_INNER_CHECK_FAILED, standby.getTenantName(),
                "log restore source not found");
        String username = restoreSource.getServiceValue().getUsername();
        IamOperationManager iamOperationManager =
                OcpMultiClusterOperationManagers.getIamOperationManager(primary.getOcpClusterId());
        String password = iamOperationManager.acquireTenantPassword(primary.getClusterName(), primary.getTenantName(),
                username).orElse(null);
        ExceptionUtils.require(password != null, ErrorCodes.OB_STANDBY_TENANT_MISSING_READONLY_USER_CREDENTIAL,
                standby.getTenantName(), username);
        StandbyAccessor primaryAccessor =
                mcObTenantAccessorFactory.createObAccessor(primary.getOcpClusterId(), primary.getTenantId()).standby();
        List<ObAccessPoint> accessPointList = primaryAccessor.getTenantAccessPoint();
        return StandbyRecoveryDelayUtils.buildNetworkChangeInput(primary.getTenantName(), username, password,
                accessPointList);
    }

    private ChangeLogRestoreSourceInput buildLogBackupChangeInput(McObTenant primary) {
        // OCP's stored log backup config is preferred; the config parsed from the primary itself
        // is the fallback, and the method fails only when both are absent.
        BackupConfig backupConfig = mcTenantBackupHelper.getLogBackupConfig(
                primary.getOcpClusterId(), primary.getTenantId()
        ).orElse(null);
        if (backupConfig == null) {
            backupConfig = mcTenantBackupHelper.parseInnerLogBackupConfig(primary).orElse(null);
        }
        ExceptionUtils.require(backupConfig != null, ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                primary.getTenantName());
        Pair<String, String> backupStorage = BackupUtils.formatBackupStorage(backupConfig);
        // Only the right element of the formatted storage pair goes into the change input.
        return StandbyRecoveryDelayUtils.buildLogBackupChangeInput(primary.getTenantName(), backupStorage.getRight());
    }
}
