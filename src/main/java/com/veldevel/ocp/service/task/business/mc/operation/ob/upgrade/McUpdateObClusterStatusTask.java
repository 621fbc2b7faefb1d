/*
 * Sets the task's cluster to the ObClusterStatus named by TARGET_CLUSTER_STATUS, through the
 * cluster DAO manager. RemoteSenderTask supplies a new Local as its local step.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;

public abstract class McUpdateObClusterStatusTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Update OB cluster status";
    }

    @Override
    public Context run(Context context) {
        // valueOf needs the exact constant name. An unknown name throws IllegalArgumentException,
        // and a missing key throws NullPointerException, before any update.
        clusterDaoManager().updateCluster(cluster(context).getId(),
                ObClusterStatus.valueOf(context.get(ContextKey.TARGET_CLUSTER_STATUS)));
        return context;
    }

    public static class Local extends McUpdateObClusterStatusTask {
    }

    public static class RemoteSenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new Local();
        }
    }
}
