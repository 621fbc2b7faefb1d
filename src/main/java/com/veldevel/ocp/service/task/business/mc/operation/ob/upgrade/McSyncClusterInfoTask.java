package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;

// the version the cluster runs, into this OCP cluster's record of it and of its servers, and the leader's mc row
public abstract class McSyncClusterInfoTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Sync cluster info";
    }

    // the local runs are split on this OCP cluster's ids of the clusters
    @Override
    public Context run(Context context) {
        String clusterId = context.get(ContextKey.MC_OPERATION_LOCAL_CLUSTER_IDS);
        // When the split key is present, its value is this OCP cluster's id of the cluster;
        // otherwise the cluster comes from the context.
        ObClusterEntity cluster = clusterId != null ? clusterDaoManager().nullSafeGetCluster(Long.valueOf(clusterId))
                : cluster(context);
        // The version is read from the running cluster, not from TARGET_VERSION, so both records
        // hold what the servers report.
        String version = operator(cluster.getId()).getObVersion();
        clusterDaoManager().updateClusterVersion(cluster.getId(), version);
        updateMcObCluster(cluster.getName(), cluster.getObClusterId(), mc -> mc.setObVersion(version));
        return context;
    }

    public static class Local extends McSyncClusterInfoTask {
    }

    public static class RemoteSenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new Local();
        }
    }
}
