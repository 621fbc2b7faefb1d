/*
 * Marks the task's cluster as UPGRADING through the cluster DAO manager. RemoteSenderTask supplies
 * a new Local as its local step.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

public abstract class McPrepareUpgradeClusterTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Prepare upgrade cluster";
    }

    // the job set the clusters of its own OCP cluster upgrading already
    @Override
    public Context run(Context context) {
        // The id comes from the inherited cluster(context) lookup, so the record changed is the
        // one the context points at; only its status is passed.
        clusterDaoManager().updateCluster(cluster(context).getId(), ObClusterStatus.UPGRADING);
        return context;
    }

    public static class Local extends McPrepareUpgradeClusterTask {
    }

    public static class RemoteSenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new Local();
        }
    }
}
