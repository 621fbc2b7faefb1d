package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.ObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obops.common.model.ObClusterPreCheckResult;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.service.task.business.AbstractTask;
import com.veldevel.ocp.service.task.util.Beans;

import java.util.function.Consumer;

/**
 * Base of the steps of the OB cluster switchover, failover and disconnect templates, with what they share.
 */
public abstract class AbstractObSwitchoverTask extends AbstractTask {

    /**
     * Fetched from the Spring context on every call, so steps hold no fields.
     */
    protected static ClusterDaoManager clusterDaoManager() {
        return BeanUtils.getBean(ClusterDaoManager.class);
    }

    // CLUSTER_ID: this OCP cluster's id of the OB cluster
    protected static Long clusterId(Context context) {
        // Fails with NumberFormatException when CLUSTER_ID does not hold a number.
        return Long.valueOf(context.get(ContextKey.CLUSTER_ID));
    }

    // root of the sys tenant of an OB cluster this OCP cluster manages
    protected static ClusterOperator operator(Long clusterId) {
        return Beans.userObOperatorFactory().createClusterOperator(clusterId);
    }

    // the OB cluster of this OCP cluster named CLUSTER_NAME with the OB cluster id under that key
    protected static ClusterOperator operator(Context context, ContextKey obClusterIdKey) {
        // The name always comes from CLUSTER_NAME. Only the key of the OB cluster id varies, so
        // the caller chooses which member of the named group is meant.
        return operator(clusterDaoManager().nullSafeGetByNameAndObClusterId(context.get(ContextKey.CLUSTER_NAME),
                Long.valueOf(context.get(obClusterIdKey))).getId());
    }

    // the metadb of the OCP cluster that manages that OB cluster of the group, per the leader's mc rows
    protected static ObClusterOperationManager managerOf(String clusterName, Long obClusterId) {
        // Two hops: the leader's mc row gives the managing OCP cluster id, and that cluster's
        // manager does the work. This also reaches clusters that another OCP cluster manages.
        return OcpMultiClusterOperationManagers.getObClusterOperationManager(OcpMultiClusterOperationManagers
                .getLeaderMcObClusterOperationManager().getMcObClusterByNameAndObClusterId(clusterName, obClusterId)
                .getOcpClusterId());
    }

    // in the metadb of the OCP cluster that manages it
    protected static void updateObClusterStatus(String clusterName, Long obClusterId, ObClusterStatus status) {
        managerOf(clusterName, obClusterId).updateObClusterStatus(clusterName, obClusterId, status);
    }

    // in the leader's mc rows
    protected static void updateMcObClusterType(String clusterName, Long obClusterId, ObClusterType type) {
        updateMcObCluster(clusterName, obClusterId, mcObCluster -> mcObCluster.setType(type));
    }

    /**
     * The change mutates the row read from the leader, and the whole row is saved back. Fields the
     * change leaves alone are written back as they were read.
     */
    protected static void updateMcObCluster(String clusterName, Long obClusterId, Consumer<McObCluster> change) {
        McObClusterOperationManager leader = OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        McObCluster mcObCluster = leader.getMcObClusterByNameAndObClusterId(clusterName, obClusterId);
        change.accept(mcObCluster);
        leader.saveMcObCluster(mcObCluster);
    }

    /**
     * When the result is not valid, fails with the precheck error code, CLUSTER_ID and the
     * checker's messages; otherwise returns silently.
     */
    protected static void requireValid(ObClusterPreCheckResult result, Context context) {
        ExceptionUtils.unExpected(result.getResult().isValid(), ErrorCodes.OB_CLUSTER_SWITCH_CLUSTER_PRECHECK_FAILED,
                context.get(ContextKey.CLUSTER_ID), result.getResult().getMessages());
    }
}
