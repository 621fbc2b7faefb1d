package com.veldevel.ocp.obops.tenant.util;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.obsdk.accessor.standby.model.ChangeLogRestoreSourceInput;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObAccessPoint;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;

import java.util.List;

public final class StandbyRecoveryDelayUtils {

    public static ChangeLogRestoreSourceInput buildLogBackupChangeInput(String primaryTenantName,
            String logBackupStorage) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }

    public static ChangeLogRestoreSourceInput buildNetworkChangeInput(String primaryTenantName, String username,
            String password, List<ObAccessPoint> accessPoints) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }

    public static void validateModification(ObTenantEntity standby, Long recoveryDelaySeconds) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }

    public static void validateProtectionMode(TenantProtectionMode protectionMode) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }
}
