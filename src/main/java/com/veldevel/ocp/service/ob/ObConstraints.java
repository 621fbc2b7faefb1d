package com.veldevel.ocp.service.ob;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import org.apache.commons.lang3.StringUtils;

public final class ObConstraints {

    // before 4.0 the sys tenant's leaders stay on one zone: its first priority names one zone
    public static void validateSysPrimaryZone(String sysTenantPrimaryZone, String obVersion) {
        if (StringUtils.isNotBlank(sysTenantPrimaryZone) && ObSdkUtils.versionBefore(obVersion, "4.0.0.0")) {
            // Only the part before the first ";" is checked: "z1,z2;z3" fails, while "z1;z2,z3"
            // passes.
            ExceptionUtils.illegalArgs(!StringUtils.substringBefore(sysTenantPrimaryZone, ";").contains(","),
                    ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "sys primary zone", sysTenantPrimaryZone);
        }
    }
}
