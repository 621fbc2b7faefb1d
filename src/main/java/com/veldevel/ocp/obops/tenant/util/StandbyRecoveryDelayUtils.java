/*
 * Builds the inputs that switch a standby tenant's log restore source and checks a requested
 * recovery delay. The source is either a log backup storage or a network connection to the
 * primary, and each builder fills only the fields of its own source kind. The checks fail through
 * ExceptionUtils.illegalArgs. validateModification takes its minimum cluster version from
 * TenantValidateUtils, so both classes gate the delay on the same version.
 */
package com.veldevel.ocp.obops.tenant.util;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obops.cluster.helper.ClusterValidateUtils;
import com.veldevel.ocp.obsdk.accessor.standby.model.ChangeLogRestoreSourceInput;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObAccessPoint;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import java.util.List;

public final class StandbyRecoveryDelayUtils {

    /**
     * Only the primary tenant name and the storage are set; username, password and access points
     * stay unset.
     */
    public static ChangeLogRestoreSourceInput buildLogBackupChangeInput(String primaryTenantName,
            String logBackupStorage) {
        ChangeLogRestoreSourceInput input = new ChangeLogRestoreSourceInput();
        input.setPrimaryTenantName(primaryTenantName);
        input.setLogBackupStorage(logBackupStorage);
        return input;
    }

    /**
     * Network source: the primary's credentials and access points are set, and no log backup
     * storage is.
     */
    public static ChangeLogRestoreSourceInput buildNetworkChangeInput(String primaryTenantName, String username,
            String password, List<ObAccessPoint> accessPoints) {
        ChangeLogRestoreSourceInput input = new ChangeLogRestoreSourceInput();
        input.setPrimaryTenantName(primaryTenantName);
        input.setUsername(username);
        input.setPassword(password);
        input.setAccessPoints(accessPoints);
        return input;
    }

    // a standby of a version that has the delay, and no negative delay
    public static void validateModification(ObTenantEntity standby, Long recoveryDelaySeconds) {
        // A null delay fails as well as a negative one; 0 passes.
        ExceptionUtils.illegalArgs(recoveryDelaySeconds != null && recoveryDelaySeconds >= 0,
                ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "recoveryDelaySeconds");
        // Checked against the entity's role, so any role other than STANDBY fails, with the
        // tenant's name and its actual role in the error.
        ExceptionUtils.illegalArgs(TenantRole.STANDBY == standby.getRole(), ErrorCodes.OB_STANDBY_TENANT_ROLE_INVALID,
                standby.getName(), standby.getRole());
        // Runs last, only after the argument and role checks have passed.
        ClusterValidateUtils.validateClusterVersionAfter(standby.getObCluster(),
                TenantValidateUtils.STANDBY_RECOVERY_DELAY_MIN_VERSION);
    }

    // a positive delay can't go with a strong-sync protection mode
    public static void validateProtectionMode(TenantProtectionMode protectionMode) {
        // A null mode passes; only a mode whose isInStrongSync is true fails, and the mode goes
        // into the error.
        ExceptionUtils.illegalArgs(protectionMode == null || !protectionMode.isInStrongSync(),
                ErrorCodes.OB_STANDBY_PROTECTION_MODE_INVALID, protectionMode);
    }
}
