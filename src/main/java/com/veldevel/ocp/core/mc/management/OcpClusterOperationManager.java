package com.veldevel.ocp.core.mc.management;

import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectTemplate;
import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;

import java.time.OffsetDateTime;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class OcpClusterOperationManager {
    private final OcpMetadbConnectTemplate template;

    public OcpClusterOperationManager(OcpMetadbConnectProperties properties) {
        this(new OcpMetadbConnectTemplate(properties));
    }

    public Long getClusterId() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public OcpClusterRole getRole() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public OffsetDateTime getCurrentTime() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<OcpCluster> getOcpClusters() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public OcpCluster getLeaderOcpCluster() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public OcpCluster getOcpCluster(Long id) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void saveOcpCluster(OcpCluster ocpCluster) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteClusterById(Long id) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteOtherCluster(Long keepOcpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }
}
