package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McUpdateLocalObClusterRoleTask extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        // Only this OCP cluster's record changes. TARGET_CLUSTER_TYPE must name an ObClusterType
        // constant, or valueOf throws.
        clusterDaoManager().updateClusterType(clusterId(context),
                ObClusterType.valueOf(context.get(ContextKey.TARGET_CLUSTER_TYPE)));
        return context;
    }

    @Override
    public String getName() {
        return "Update local OB cluster role";
    }
}
