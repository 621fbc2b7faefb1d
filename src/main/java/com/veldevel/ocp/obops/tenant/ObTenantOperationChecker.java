/*
 * Static checks for tenant and standby operations that append a localized PreCheckResult to a
 * shared ObTenantPreCheckResult. A failure also marks the whole result invalid; a warning leaves
 * it unchanged. Several checks can run against one result, so a caller gathers every failure in a
 * single pass instead of stopping at the first. The inputs vary by check: some read the metadata
 * entity, some the ObTenant the cluster reports, and some query the TenantOperator live.
 */
package com.veldevel.ocp.obops.tenant;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantRestoreStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.i18n.ErrorCode;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.i18n.I18nService;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obops.tenant.model.ObTenantPreCheckResult;
import com.veldevel.ocp.obops.tenant.util.TenantValidateUtils;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogRestoreSource;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantSwitchoverStatus;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantType;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks that add their failure to a pre-check result (making it invalid) instead of throwing.
 */
public final class ObTenantOperationChecker {

    // OB's maximum SCN: a tenant that recovers until it has no end point
    private static final long MAX_SCN = 4611686018427387903L;

    /**
     * Adds a failed item and marks the whole result invalid; nothing here sets it back to valid,
     * so a later passing check cannot undo an earlier failure.
     */
    public static void addInvalidPreCheckResult(ObTenantPreCheckResult result, ErrorCode errorCode,
            Object... args) {
        result.getCheckResults().add(item(errorCode, false, args));
        result.setValid(false);
    }

    /**
     * The warning item carries an empty args array and a message localized without arguments, and
     * it does not touch the result's validity.
     */
    public static void addWarningPreCheckResult(ObTenantPreCheckResult result, ErrorCode errorCode) {
        result.getCheckResults().add(item(errorCode, true));
    }

    /**
     * Builds the item from the error code's code, the warning flag, the raw args and the message
     * the I18nService bean localizes with those same args.
     */
    private static ObTenantPreCheckResult.PreCheckResult item(ErrorCode errorCode, boolean warning, Object... args) {
        return ObTenantPreCheckResult.PreCheckResult.builder().errorCode(errorCode.getCode()).warning(warning)
                .args(args).errorMessage(BeanUtils.getBean(I18nService.class).getLocalizedMessage(errorCode, args))
                .build();
    }

    // a delay that can't be measured passes
    public static boolean checkTenantDelayTimeLess(ObTenantPreCheckResult result, String tenantName,
            Optional<Long> delay, Long threshold) {
        // Fails only when a delay is known and at least the threshold: with a threshold of 300, a
        // delay of 300 fails and 299 passes. Besides recording a failure, the method returns
        // whether the check passed.
        if (delay.isPresent() && delay.get() >= threshold) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_STANDBY_TENANT_SYNC_DELAY_TIME_OVER_LIMITED, tenantName,
                    delay.get(), threshold);
            return false;
        }
        return true;
    }

    public static boolean checkTenantRecoveryDelayNotConfigured(ObTenantPreCheckResult result, String tenantName,
            String obVersion, Long obTenantId, TenantOperator tenantOperator) {
        // On versions without standby recovery delay support, the check passes without querying
        // the tenant.
        if (!TenantValidateUtils.versionSupportStandbyRecoveryDelay(obVersion)) {
            return true;
        }
        ObLogRestoreSource source = tenantOperator.getLogRestoreSource(obTenantId);
        // A missing source, a missing delay or a delay of 0 passes. The message shows the delay
        // divided by 1,000,000, so a stored 30,000,000 appears as 30.
        if (source != null && source.getRecoveryDelay() != null && source.getRecoveryDelay() > 0) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_STANDBY_TENANT_RECOVERY_DELAY_CONFIGURED, tenantName,
                    source.getRecoveryDelay() / 1_000_000);
            return false;
        }
        return true;
    }

    public static void checkClusterStatusEquals(ObTenantPreCheckResult result, ObClusterEntity cluster,
            ObClusterStatus status) {
        // The message names the cluster as name:obClusterId and includes its current status.
        if (cluster.getStatus() != status) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_CLUSTER_STATUS_NOT_VALID,
                    cluster.getName() + ":" + cluster.getObClusterId(), cluster.getStatus());
        }
    }

    // the primary becomes a standby of the other: an SSL primary can't follow a primary without SSL
    public static void checkSSLAuth(ObTenantPreCheckResult result, ObTenantEntity primary, ObTenantEntity standby) {
        // Only an SSL primary paired with a standby without SSL fails; both with SSL, both
        // without, or SSL on the standby only all pass.
        if (ssl(primary) && !ssl(standby)) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_STANDBY_PRIMARY_TENANT_NO_SSL_NOT_ALLOWED);
        }
    }

    private static boolean ssl(ObTenantEntity tenant) {
        // A tenant counts as using SSL when its cluster is known and has a non-empty certificate
        // group; a null cluster counts as without SSL.
        return tenant.getObCluster() != null && StringUtils.isNotEmpty(tenant.getObCluster().getCertificateGroup());
    }

    public static void checkTenantLsHasLeader(ObTenantPreCheckResult result, TenantOperator tenantOperator,
            ObTenantEntity tenant) {
        // Any log stream the operator lists as leaderless fails the check, and all their ids go
        // into the message, for example log streams without leader [1, 1001].
        List<Long> lsIds = tenantOperator.listLsIdWithoutLeader(tenant.getObTenantId());
        if (!lsIds.isEmpty()) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_STANDBY_TENANT_INNER_CHECK_FAILED, tenant.getName(),
                    "log streams without leader " + lsIds);
        }
    }

    public static void checkTenantNotLock(ObTenantPreCheckResult result, ObTenant tenant) {
        // A null locked flag counts as unlocked.
        if (Boolean.TRUE.equals(tenant.getLocked())) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_TENANT_IS_LOCKED, tenant.getTenantName());
        }
    }

    public static void checkTenantRecoverUntilUnlimited(ObTenantPreCheckResult result, ObTenant tenant) {
        // A null recovery-until SCN passes, as does MAX_SCN itself; any smaller value fails and
        // puts the SCN into the message.
        if (tenant.getRecoveryUntilScn() != null && tenant.getRecoveryUntilScn() < MAX_SCN) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_STANDBY_TENANT_INNER_CHECK_FAILED, tenant.getTenantName(),
                    "recovery until scn " + tenant.getRecoveryUntilScn());
        }
    }

    public static void checkTenantRoleEquals(ObTenantPreCheckResult result, ObTenantEntity tenant, TenantRole role) {
        // The message names the tenant and its actual role.
        if (tenant.getRole() != role) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_STANDBY_TENANT_ROLE_INVALID, tenant.getName(),
                    tenant.getRole());
        }
    }

    public static void checkTenantStatusEquals(ObTenantPreCheckResult result, ObTenantEntity tenant,
            TenantStatus status) {
        // The not-normal error code is used whatever status is expected, and the message names
        // only the tenant.
        if (tenant.getStatus() != status) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_TENANT_STATUS_NOT_NORMAL, tenant.getName());
        }
    }

    public static void checkTenantSwitchoverStatusEquals(ObTenantPreCheckResult result, ObTenant tenant,
            TenantSwitchoverStatus status) {
        // Reads the switchover status the cluster reports for the tenant, not a value from the
        // metadata entity.
        if (tenant.getSwitchoverStatus() != status) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_STANDBY_TENANT_INNER_CHECK_FAILED, tenant.getTenantName(),
                    "switchover status " + tenant.getSwitchoverStatus());
        }
    }

    // the standby's log streams restore normally
    public static void checkTenantTransformStatusNormal(ObTenantPreCheckResult result, ObTenantEntity tenant,
            TenantOperator tenantOperator) {
        // fromObLsLogRestoreStatusList folds the per-log-stream restore statuses into one
        // TenantRestoreStatus, and any combined status other than NORMAL fails.
        if (TenantRestoreStatus.fromObLsLogRestoreStatusList(tenantOperator.getLogRestoreStatus(
                tenant.getObTenantId())) != TenantRestoreStatus.NORMAL) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_STANDBY_TENANT_RESTORE_STATUS_ABNORMAL, tenant.getName());
        }
    }

    public static void checkTenantTypeEquals(ObTenantPreCheckResult result, ObTenant tenant, TenantType type) {
        // The type is read from the ObTenant the cluster reports, and the message names the tenant
        // and its actual type.
        if (tenant.getTenantType() != type) {
            addInvalidPreCheckResult(result, ErrorCodes.OB_STANDBY_TENANT_TYPE_INVALID, tenant.getTenantName(),
                    tenant.getTenantType());
        }
    }
}
