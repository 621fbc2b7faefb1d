/*
 * Whether an obproxy cluster is LOCK or UNLOCK.
 */
package com.veldevel.ocp.core.constant.obproxy;

public enum ObproxyClusterLockStatus {
    LOCK,
    UNLOCK
}
