/*
 * Tells the standby OB cluster CLUSTER_ID, through its sys-tenant operator, to disconnect and take
 * the name DISCONNECT_NEW_CLUSTER_NAME.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McDisconnectStandbyClusterTask extends AbstractObSwitchoverTask {

    // on the standby, which this OCP cluster manages; its primary drops it in McRemoveStandbyClusterTask
    @Override
    public Context run(Context context) {
        // The current name and STANDBY_OB_CLUSTER_ID go first, then the new name; the id must
        // parse as a long.
        operator(clusterId(context)).disconnectStandbyCluster(context.get(ContextKey.CLUSTER_NAME),
                Long.valueOf(context.get(ContextKey.STANDBY_OB_CLUSTER_ID)),
                context.get(ContextKey.DISCONNECT_NEW_CLUSTER_NAME));
        return context;
    }

    @Override
    public String getName() {
        return "Disconnect standby cluster";
    }
}
