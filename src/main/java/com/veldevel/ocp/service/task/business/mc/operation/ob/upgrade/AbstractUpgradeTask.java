package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;
import com.veldevel.ocp.standin.HostAgent;

import java.util.List;
import java.util.Objects;

/**
 * Base of the steps of the OB cluster upgrade templates. A step acts on one OB cluster of the group named
 * CLUSTER_NAME: in a run of a split node the one whose OB cluster id is the split value, else the one
 * McSetClusterContextTask pointed the context at (OB_CLUSTER_ID), else the primary.
 */
public abstract class AbstractUpgradeTask extends AbstractObSwitchoverTask {

    /**
     * Order matters because the first key set wins. For example, a split value overrides
     * OB_CLUSTER_ID, which overrides PRIMARY_OB_CLUSTER_ID.
     */
    private static final List<ContextKey> CLUSTER_KEYS = List.of(ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS,
            ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS_EXCLUDE_PRIMARY, ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS,
            ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS_EXCLUDE_PRIMARY,
            ContextKey.MC_OPERATION_PRIMARY_OB_CLUSTER_IDS, ContextKey.OB_CLUSTER_ID, ContextKey.PRIMARY_OB_CLUSTER_ID);

    static Long obClusterId(Context context) {
        // This throws NoSuchElementException when none of the keys is set. A value that is not a
        // number fails in Long.valueOf.
        return CLUSTER_KEYS.stream().map(context::get).filter(Objects::nonNull).findFirst().map(Long::valueOf)
                .orElseThrow();
    }

    // this OCP cluster's record of the cluster
    protected static ObClusterEntity cluster(Context context) {
        return clusterDaoManager().nullSafeGetByNameAndObClusterId(context.get(ContextKey.CLUSTER_NAME),
                obClusterId(context));
    }

    protected static ClusterOperator operator(Context context) {
        // The operator is built from the id of this OCP cluster's record, not from the OB cluster
        // id.
        return operator(cluster(context).getId());
    }

    // on the first host of the cluster
    protected static Context runScript(Context context, String script) {
        // Only the first server runs the script. A cluster with an empty server list fails with
        // IndexOutOfBoundsException.
        HostAgent.execute(cluster(context).getServers().get(0).getIp(), HostAgent.RUN_SCRIPT, script);
        return context;
    }
}
