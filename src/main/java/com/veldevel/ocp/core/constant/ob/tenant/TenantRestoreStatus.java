/*
 * Sums up a tenant's log stream restore states as NORMAL or SUSPEND.
 */
package com.veldevel.ocp.core.constant.ob.tenant;

import com.veldevel.ocp.obsdk.accessor.standby.model.ObLsLogRestoreStatus;

import java.util.List;

public enum TenantRestoreStatus {
    NORMAL,
    SUSPEND;

    // NORMAL only when every log stream restores normally.
    public static TenantRestoreStatus fromObLsLogRestoreStatusList(List<ObLsLogRestoreStatus> statusList) {
        // An empty list gives SUSPEND, a null sync status counts as not NORMAL, and a null list
        // throws.
        return !statusList.isEmpty() && statusList.stream().allMatch(s -> "NORMAL".equals(s.getSyncStatus()))
                ? NORMAL
                : SUSPEND;
    }
}
