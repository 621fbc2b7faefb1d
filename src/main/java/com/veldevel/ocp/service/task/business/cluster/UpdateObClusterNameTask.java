/*
 * Renames the stored record of OB cluster CLUSTER_ID to DISCONNECT_NEW_CLUSTER_NAME through
 * ClusterDaoManager; only that record changes, no OB operator is called, and the context is
 * returned unchanged.
 */
package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

public class UpdateObClusterNameTask extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        clusterDaoManager().updateClusterName(clusterId(context), context.get(ContextKey.DISCONNECT_NEW_CLUSTER_NAME));
        return context;
    }

    @Override
    public String getName() {
        return "Update OB cluster name";
    }
}
