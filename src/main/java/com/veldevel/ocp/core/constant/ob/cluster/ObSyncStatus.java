package com.veldevel.ocp.core.constant.ob.cluster;

import org.apache.commons.lang3.EnumUtils;

public enum ObSyncStatus {
    VALID,
    DISABLED_WITH_READ_ONLY;

    public boolean isReadOnly() {
        return this == DISABLED_WITH_READ_ONLY;
    }

    // OB reports e.g. "DISABLED WITH READ ONLY"; null when unknown.
    public static ObSyncStatus fromValue(String value) {
        // Matching is case-sensitive: " DISABLED WITH READ ONLY " matches, but "disabled with read
        // only" gives null.
        return value == null ? null : EnumUtils.getEnum(ObSyncStatus.class, value.trim().replace(' ', '_'));
    }
}
