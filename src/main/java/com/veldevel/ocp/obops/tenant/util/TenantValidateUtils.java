/*
 * Version gates and argument checks for tenant operations. The two predicates compare an OB
 * version with fixed minimums through ObSdkUtils.versionAfter. The create-time delay check uses
 * one of them, may clear the delay on the param it is given, and passes the primary's protection
 * mode to StandbyRecoveryDelayUtils for a positive delay.
 */
package com.veldevel.ocp.obops.tenant.util;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

public final class TenantValidateUtils {
    public static final String SERVICE_NAME_MIN_VERSION = "4.2.4.0";
    public static final String STANDBY_RECOVERY_DELAY_MIN_VERSION = "4.2.4.0";

    public static boolean versionSupportServiceName(String obVersion) {
        return ObSdkUtils.versionAfter(obVersion, SERVICE_NAME_MIN_VERSION);
    }

    public static boolean versionSupportStandbyRecoveryDelay(String obVersion) {
        return ObSdkUtils.versionAfter(obVersion, STANDBY_RECOVERY_DELAY_MIN_VERSION);
    }

    // none on a version without it (0 is dropped), never negative, and a positive one not behind a strong-sync primary
    public static void validateAndNormalizeRecoveryDelayForCreate(CreateStandbyTenantParam param,
            String standbyObVersion, TenantProtectionMode primaryProtectionMode) {
        // A null delay means none was asked for, and nothing is checked or changed.
        Long delay = param.getRecoveryDelaySeconds();
        if (delay == null) {
            return;
        }
        boolean supported = versionSupportStandbyRecoveryDelay(standbyObVersion);
        // Worked cases: on an unsupported version a delay of 0 passes and a delay of 5 fails; on a
        // supported version 5 passes here and goes on to the protection check.
        ExceptionUtils.illegalArgs(delay >= 0 && (supported || delay == 0), ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                "recoveryDelaySeconds");
        // Only a delay of 0 reaches this branch unsupported, and it is dropped to null; on a
        // supported version a 0 is kept and skips the protection check.
        if (!supported) {
            param.setRecoveryDelaySeconds(null);
        } else if (delay > 0) {
            StandbyRecoveryDelayUtils.validateProtectionMode(primaryProtectionMode);
        }
    }

    /**
     * The statuses are compared by identity, and a mismatch fails with the tenant's name under the
     * same error code, whatever status was expected.
     */
    public static void validateTenantStatusEquals(ObTenantEntity tenant, TenantStatus status) {
        ExceptionUtils.illegalArgs(status == tenant.getStatus(), ErrorCodes.OB_TENANT_STATUS_NOT_NORMAL,
                tenant.getName());
    }
}
