/*
 * Inspects the task's cluster through its operator in two checks. First, each listed server must
 * report status ACTIVE. Then the cluster's version must equal TARGET_VERSION. Each failure raises
 * its own error code with the cluster name and OB cluster id.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;

// every server of the cluster is active and runs the target version
public abstract class McRootInspectTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Root inspect";
    }

    @Override
    public Context run(Context context) {
        ObClusterEntity cluster = cluster(context);
        ClusterOperator operator = operator(cluster.getId());
        // The status check runs first, so a cluster with an inactive server fails with the
        // not-active error even if its version is also wrong. allMatch is true on an empty server
        // list.
        ExceptionUtils.unExpected(operator.listServers().stream().allMatch(server -> "ACTIVE".equals(server.getStatus())),
                ErrorCodes.OB_CLUSTER_EXISTS_OB_SERVER_NOT_ACTIVE, cluster.getName(), cluster.getObClusterId());
        String target = context.get(ContextKey.TARGET_VERSION);
        // String equals compares exactly, so a version written in another form fails. A missing
        // TARGET_VERSION leaves target null, and this call then throws NullPointerException.
        ExceptionUtils.unExpected(target.equals(operator.getObVersion()), ErrorCodes.OB_CLUSTER_VERSION_NOT_VALID,
                cluster.getName(), cluster.getObClusterId(), target);
        return context;
    }

    public static class Local extends McRootInspectTask {
    }

    public static class RemoteSenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new Local();
        }
    }
}
