package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectTemplate;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;

import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class McObClusterOperationManager {
    private final OcpMetadbConnectTemplate template;

    public McObClusterOperationManager(OcpMetadbConnectProperties properties) {
        this(new OcpMetadbConnectTemplate(properties));
    }

    public List<McObCluster> listAllObClusters() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<McObCluster> listObClusters(String obClusterName, ObClusterType type) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<McObCluster> findLockedMcObCluster() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<McObCluster> findLockedMcObClusterByOcpClusterId(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<McObCluster> findMcObClusterByOcpClusterId(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<McObCluster> getAllMcObClustersByName(String obClusterName) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public McObCluster getMcObClusterByNameAndObClusterId(String obClusterName, Long obClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public McObCluster getPrimaryMcObClusterByName(String obClusterName) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void saveMcObCluster(McObCluster mcObCluster) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteAllMcObCluster() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteByClusterNameAndObClusterId(String obClusterName, Long obClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteMcObClusterByOcpClusterId(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void lockOneObCluster(McObCluster mcObCluster, Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void unlockOneObCluster(McObCluster mcObCluster, Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }
}
