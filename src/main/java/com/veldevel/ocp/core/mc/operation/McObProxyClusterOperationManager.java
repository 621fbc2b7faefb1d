package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.mc.operation.model.McObProxyCluster;

import java.util.List;

public class McObProxyClusterOperationManager {

    public List<McObProxyCluster> listMcObProxyClusters(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<McObProxyCluster> listMcObProxyClusterByObClusterName(String obClusterName) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void saveMcObProxyCluster(McObProxyCluster mcObProxyCluster) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteMcObProxyCluster(Long ocpClusterId, Long obproxyClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteMcObProxyClusterByOcpClusterId(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteAllMcObProxyCluster() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteMcObLink(Long ocpClusterId, Long obproxyClusterId, String obClusterName) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteMcObLinkByOcpClusterId(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteAllMcObLink() {
        throw new UnsupportedOperationException("OCP cluster group");
    }
}
