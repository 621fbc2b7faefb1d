/*
 * Tenant states: NORMAL, OPERATING or in SWITCHOVER.
 */
package com.veldevel.ocp.core.constant.ob.tenant;

public enum TenantStatus {
    NORMAL,
    OPERATING,
    SWITCHOVER
}
