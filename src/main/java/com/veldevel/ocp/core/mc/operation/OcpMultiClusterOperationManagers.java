package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectTemplate;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;

/**
 * Holds only static methods, so every caller gets managers through these factories instead of an
 * instance.
 */
public class OcpMultiClusterOperationManagers {

    public static McObClusterOperationManager getMcObClusterOperationManager(OcpCluster ocpCluster) {
        return new McObClusterOperationManager(template(ocpCluster));
    }

    /**
     * Fails through leader() when no leader is known, and does not fall back to the current
     * cluster.
     */
    public static McObClusterOperationManager getLeaderMcObClusterOperationManager() {
        return getMcObClusterOperationManager(leader());
    }

    public static McObClusterOperationManager getMcObClusterOperationManagerPreferLeader() {
        return getMcObClusterOperationManager(preferLeader());
    }

    /**
     * Unlike the prefer-leader variant, this one also checks that the leader can be connected to
     * before using its metadb.
     */
    public static McObClusterOperationManager tryGetMcObClusterOperationManager() {
        return getMcObClusterOperationManager(reachableLeaderOrCurrent());
    }

    public static McObTenantOperationManager getMcObTenantOperationManager(OcpCluster ocpCluster) {
        return new McObTenantOperationManager(template(ocpCluster));
    }

    public static McObTenantOperationManager getLeaderMcObTenantOperationManager() {
        return getMcObTenantOperationManager(leader());
    }

    public static McObTenantOperationManager getMcObTenantOperationManagerPreferLeader() {
        return getMcObTenantOperationManager(preferLeader());
    }

    public static McObTenantOperationManager tryGetMcObTenantOperationManager() {
        return getMcObTenantOperationManager(reachableLeaderOrCurrent());
    }

    public static McObProxyClusterOperationManager getMcObProxyClusterOperationManager(OcpCluster ocpCluster) {
        return new McObProxyClusterOperationManager(template(ocpCluster));
    }

    public static McObProxyClusterOperationManager getLeaderMcObProxyClusterOperationManager() {
        return getMcObProxyClusterOperationManager(leader());
    }

    public static McObProxyClusterOperationManager getMcObProxyClusterOperationManagerPreferLeader() {
        return getMcObProxyClusterOperationManager(preferLeader());
    }

    /**
     * Builds a new connect template from the cluster's properties on each call, so the managers
     * built here are not cached or shared.
     */
    private static OcpMetadbConnectTemplate template(OcpCluster ocpCluster) {
        return new OcpMetadbConnectTemplate(ocpCluster.getConnectProperties());
    }

    /**
     * Looks up the Spring bean on each call instead of holding a reference.
     */
    private static OcpClusterManager manager() {
        return BeanUtils.getBean(OcpClusterManager.class);
    }

    private static OcpCluster leader() {
        OcpCluster leader = manager().getLeaderOcpCluster();
        // A missing leader raises MC_OCP_CLUSTER_LEADER_NOT_FOUND.
        ExceptionUtils.require(leader != null, ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND);
        return leader;
    }

    // the leader's copy of the mc rows when a leader is known, this cluster's own copy otherwise
    private static OcpCluster preferLeader() {
        OcpCluster leader = manager().getLeaderOcpCluster();
        return leader != null ? leader : manager().getCurrentOcpCluster();
    }

    // the leader's copy when the leader can be reached, this cluster's own (replicated) copy otherwise
    private static OcpCluster reachableLeaderOrCurrent() {
        OcpCluster leader = manager().getLeaderOcpCluster();
        // Only the leader's connectability is checked; the current cluster is returned without a
        // check.
        return leader != null && leader.connectable() ? leader : manager().getCurrentOcpCluster();
    }

    // the credentials kept in the metadb of that OCP cluster
    public static IamOperationManager getIamOperationManager(Long ocpClusterId) {
        return new IamOperationManagerImpl(template(manager().getOcpCluster(ocpClusterId)));
    }

    public static ObBackupOperationManager getObBackupOperationManager(Long ocpClusterId) {
        // Like the other factories that take an id, this resolves the cluster through the manager
        // and binds the new manager to that cluster's metadb.
        return new ObBackupOperationManagerImpl(template(manager().getOcpCluster(ocpClusterId)));
    }

    public static ObClusterOperationManager getObClusterOperationManager(Long ocpClusterId) {
        return getObClusterOperationManager(manager().getOcpCluster(ocpClusterId));
    }

    public static ObClusterOperationManager getObClusterOperationManager(OcpCluster ocpCluster) {
        return new ObClusterOperationManagerImpl(template(ocpCluster));
    }

    public static ObProxyClusterOperationManager getObProxyClusterOperationManager(Long ocpClusterId) {
        return new ObProxyClusterOperationManagerImpl(template(manager().getOcpCluster(ocpClusterId)));
    }

    public static ObTenantOperationManager getObTenantOperationManager(Long ocpClusterId) {
        return getObTenantOperationManager(manager().getOcpCluster(ocpClusterId));
    }

    public static ObTenantOperationManager getObTenantOperationManager(OcpCluster ocpCluster) {
        return new ObTenantOperationManagerImpl(template(ocpCluster));
    }

    public static SoftwarePackageManager getSoftwarePackageManager(OcpCluster ocpCluster) {
        return new SoftwarePackageManagerImpl(template(ocpCluster));
    }
}
