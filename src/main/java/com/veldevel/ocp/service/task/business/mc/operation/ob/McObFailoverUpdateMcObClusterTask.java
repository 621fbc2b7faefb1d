/*
 * Updates the leader's multi-cluster records after a failover: deletes the record of each OB
 * cluster in OB_CLUSTER_IDS under CLUSTER_NAME, then marks the STANDBY_OB_CLUSTER_ID cluster as
 * PRIMARY.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McObFailoverUpdateMcObClusterTask extends AbstractObSwitchoverTask {

    // the abandoned clusters leave the group's mc rows, as the sync leaves out ABANDONED clusters
    @Override
    public Context run(Context context) {
        String clusterName = context.get(ContextKey.CLUSTER_NAME);
        McObClusterOperationManager leader = OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        // Deletes go one at a time through the leader manager; with an empty list only the type
        // change below happens.
        for (String obClusterId : context.getList(ContextKey.OB_CLUSTER_IDS)) {
            leader.deleteByClusterNameAndObClusterId(clusterName, Long.valueOf(obClusterId));
        }
        // Runs after the deletes, as a read, change and save of the promoted cluster's record
        // under the same cluster name.
        updateMcObClusterType(clusterName, Long.valueOf(context.get(ContextKey.STANDBY_OB_CLUSTER_ID)),
                ObClusterType.PRIMARY);
        return context;
    }

    @Override
    public String getName() {
        return "OB failover update MC OB cluster";
    }
}
