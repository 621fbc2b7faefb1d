package com.veldevel.ocp.service.ob;

public final class ObConstraints {

    public static void validateSysPrimaryZone(String sysTenantPrimaryZone, String obVersion) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
