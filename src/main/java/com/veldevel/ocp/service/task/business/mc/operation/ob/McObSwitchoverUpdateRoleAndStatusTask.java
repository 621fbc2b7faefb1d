/*
 * Records the swapped roles after a switchover: the former primary becomes STANDBY and the former
 * standby becomes PRIMARY. Both clusters get back the status saved in FORMER_CLUSTER_STATUS.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McObSwitchoverUpdateRoleAndStatusTask extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        // valueOf throws if the saved name is missing or is not an ObClusterStatus constant, so
        // neither cluster is updated in that case.
        ObClusterStatus status = ObClusterStatus.valueOf(context.get(ContextKey.FORMER_CLUSTER_STATUS));
        update(context, ContextKey.PRIMARY_OB_CLUSTER_ID, ObClusterType.STANDBY, status);
        update(context, ContextKey.STANDBY_OB_CLUSTER_ID, ObClusterType.PRIMARY, status);
        return context;
    }

    /**
     * For one OB cluster of the group named CLUSTER_NAME, writes the type through the manager that
     * owns that cluster, then writes the status, then the mc cluster type.
     */
    private static void update(Context context, ContextKey obClusterIdKey, ObClusterType type, ObClusterStatus status) {
        String clusterName = context.get(ContextKey.CLUSTER_NAME);
        Long obClusterId = Long.valueOf(context.get(obClusterIdKey));
        managerOf(clusterName, obClusterId).updateObClusterType(clusterName, obClusterId, type);
        updateObClusterStatus(clusterName, obClusterId, status);
        updateMcObClusterType(clusterName, obClusterId, type);
    }

    @Override
    public String getName() {
        return "OB switchover update role and status";
    }
}
