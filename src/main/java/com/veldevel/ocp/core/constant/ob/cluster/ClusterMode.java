package com.veldevel.ocp.core.constant.ob.cluster;

/**
 * Two modes; only SHARED_STORAGE carries the standby restriction.
 */
public enum ClusterMode {
    STANDALONE,
    // data on shared object storage: standby tenants are not supported there
    SHARED_STORAGE
}
