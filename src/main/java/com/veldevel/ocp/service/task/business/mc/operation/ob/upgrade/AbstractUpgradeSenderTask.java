package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.ha.mc.AbstractRemoteSenderTask;

/**
 * Runs its local twin, with this context, on the OCP cluster that manages the OB cluster of this run (see
 * AbstractUpgradeTask), per the leader's mc rows.
 */
public abstract class AbstractUpgradeSenderTask extends AbstractRemoteSenderTask {

    @Override
    protected Long executorId(Context context) {
        // The executor is the OCP cluster in the leader's mc row for this cluster name and OB
        // cluster id, so the local step runs where that OB cluster is managed.
        return OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager()
                .getMcObClusterByNameAndObClusterId(context.get(ContextKey.CLUSTER_NAME),
                        AbstractUpgradeTask.obClusterId(context)).getOcpClusterId();
    }

    @Override
    public String getName() {
        // The name is taken from the local step it sends.
        return localTask().getName();
    }
}
