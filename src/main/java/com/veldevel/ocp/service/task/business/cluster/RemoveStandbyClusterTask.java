package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

public class RemoveStandbyClusterTask extends AbstractObSwitchoverTask {

    // on the new primary; REMOVE_OB_CLUSTER_IDS holds the OB cluster id of this run
    @Override
    public Context run(Context context) {
        // Takes a single id, so REMOVE_OB_CLUSTER_IDS must hold exactly one number in each run.
        operator(clusterId(context)).removeStandbyCluster(Long.valueOf(context.get(ContextKey.REMOVE_OB_CLUSTER_IDS)));
        return context;
    }

    @Override
    public String getName() {
        return "Remove standby cluster";
    }
}
