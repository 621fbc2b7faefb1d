package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.mc.management.model.OcpCluster;

public class OcpMultiClusterOperationManagers {

    public static McObClusterOperationManager getMcObClusterOperationManager(OcpCluster ocpCluster) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static McObClusterOperationManager getLeaderMcObClusterOperationManager() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static McObClusterOperationManager getMcObClusterOperationManagerPreferLeader() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static McObClusterOperationManager tryGetMcObClusterOperationManager() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static McObTenantOperationManager getMcObTenantOperationManager(OcpCluster ocpCluster) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static McObTenantOperationManager getLeaderMcObTenantOperationManager() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static McObTenantOperationManager getMcObTenantOperationManagerPreferLeader() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static McObTenantOperationManager tryGetMcObTenantOperationManager() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static McObProxyClusterOperationManager getMcObProxyClusterOperationManager(OcpCluster ocpCluster) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static McObProxyClusterOperationManager getLeaderMcObProxyClusterOperationManager() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static McObProxyClusterOperationManager getMcObProxyClusterOperationManagerPreferLeader() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static IamOperationManager getIamOperationManager(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static ObBackupOperationManager getObBackupOperationManager(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static ObClusterOperationManager getObClusterOperationManager(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static ObClusterOperationManager getObClusterOperationManager(OcpCluster ocpCluster) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static ObProxyClusterOperationManager getObProxyClusterOperationManager(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static ObTenantOperationManager getObTenantOperationManager(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static ObTenantOperationManager getObTenantOperationManager(OcpCluster ocpCluster) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public static SoftwarePackageManager getSoftwarePackageManager(OcpCluster ocpCluster) {
        throw new UnsupportedOperationException("OCP cluster group");
    }
}
