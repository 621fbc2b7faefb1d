/*
 * Removes a standby from the primary OB cluster's configuration. The sender delegates to Local,
 * which calls removeStandbyCluster on the operator of the cluster under PRIMARY_OB_CLUSTER_ID and
 * passes the id from REMOVE_OB_CLUSTER_ID.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.ha.mc.AbstractRemoteSenderTask;

// runs on the OCP cluster that manages the primary (MC_OPERATION_REMOTE_CALL_EXECUTOR_ID)
public class McRemoveStandbyClusterTask extends AbstractRemoteSenderTask {

    @Override
    protected Subtask localTask() {
        return new Local();
    }

    @Override
    public String getName() {
        return "Remove standby cluster";
    }

    public static class Local extends AbstractObSwitchoverTask {

        @Override
        public Context run(Context context) {
            // The operator is obtained first. Long.valueOf then throws NumberFormatException if
            // REMOVE_OB_CLUSTER_ID is absent or not numeric, and in that case removeStandbyCluster
            // never runs.
            operator(context, ContextKey.PRIMARY_OB_CLUSTER_ID)
                    .removeStandbyCluster(Long.valueOf(context.get(ContextKey.REMOVE_OB_CLUSTER_ID)));
            return context;
        }

        @Override
        public String getName() {
            return "Remove standby cluster on the primary's OCP cluster";
        }
    }
}
