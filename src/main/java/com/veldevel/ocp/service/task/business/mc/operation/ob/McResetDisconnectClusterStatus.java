/*
 * Puts the cluster record found by clusterId(context) back into the status named by
 * FORMER_CLUSTER_STATUS. It mirrors McPrepareDisconnectStandbyClusterTask, which wrote
 * TARGET_CLUSTER_STATUS through the same updateCluster call.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McResetDisconnectClusterStatus extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        clusterDaoManager().updateCluster(clusterId(context),
                ObClusterStatus.valueOf(context.get(ContextKey.FORMER_CLUSTER_STATUS)));
        return context;
    }

    @Override
    public String getName() {
        return "Reset disconnect cluster status";
    }
}
