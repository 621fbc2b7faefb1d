package com.veldevel.ocp.obops.tenant.util;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;

public final class TenantValidateUtils {

    public static boolean versionSupportServiceName(String obVersion) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }

    public static boolean versionSupportStandbyRecoveryDelay(String obVersion) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }

    public static void validateAndNormalizeRecoveryDelayForCreate(CreateStandbyTenantParam param,
            String standbyObVersion, TenantProtectionMode primaryProtectionMode) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public static void validateTenantStatusEquals(ObTenantEntity tenant, TenantStatus status) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }
}
