package com.veldevel.ocp.obops.tenant;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.i18n.ErrorCode;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.obops.tenant.model.ObTenantPreCheckResult;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantSwitchoverStatus;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantType;

import java.util.Optional;

public final class ObTenantOperationChecker {

    private static final String ISSUE = "Standby tenant operations";

    public static void addInvalidPreCheckResult(ObTenantPreCheckResult result, ErrorCode errorCode,
            Object... args) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void addWarningPreCheckResult(ObTenantPreCheckResult result, ErrorCode errorCode) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static boolean checkTenantDelayTimeLess(ObTenantPreCheckResult result, String tenantName,
            Optional<Long> delay, Long threshold) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static boolean checkTenantRecoveryDelayNotConfigured(ObTenantPreCheckResult result, String tenantName,
            String obVersion, Long obTenantId, TenantOperator tenantOperator) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void checkClusterStatusEquals(ObTenantPreCheckResult result, ObClusterEntity cluster,
            ObClusterStatus status) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void checkSSLAuth(ObTenantPreCheckResult result, ObTenantEntity primary, ObTenantEntity standby) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void checkTenantLsHasLeader(ObTenantPreCheckResult result, TenantOperator tenantOperator,
            ObTenantEntity tenant) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void checkTenantNotLock(ObTenantPreCheckResult result, ObTenant tenant) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void checkTenantRecoverUntilUnlimited(ObTenantPreCheckResult result, ObTenant tenant) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void checkTenantRoleEquals(ObTenantPreCheckResult result, ObTenantEntity tenant, TenantRole role) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void checkTenantStatusEquals(ObTenantPreCheckResult result, ObTenantEntity tenant,
            TenantStatus status) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void checkTenantSwitchoverStatusEquals(ObTenantPreCheckResult result, ObTenant tenant,
            TenantSwitchoverStatus status) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void checkTenantTransformStatusNormal(ObTenantPreCheckResult result, ObTenantEntity tenant,
            TenantOperator tenantOperator) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public static void checkTenantTypeEquals(ObTenantPreCheckResult result, ObTenant tenant, TenantType type) {
        throw new UnsupportedOperationException(ISSUE);
    }
}
