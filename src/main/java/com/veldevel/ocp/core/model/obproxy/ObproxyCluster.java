package com.veldevel.ocp.core.model.obproxy;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;

import lombok.Data;

@Data
public class ObproxyCluster {
    private Long id;
    // the OCP cluster managing it
    private Long ocpClusterId;
    private String name;
    private String minObProxyVersion;

    public static ObproxyCluster of(Long ocpClusterId, ObproxyClusterEntity entity) {
        ObproxyCluster cluster = new ObproxyCluster();
        cluster.setId(entity.getId());
        cluster.setOcpClusterId(ocpClusterId);
        cluster.setName(entity.getName());
        cluster.setMinObProxyVersion(entity.getMinObProxyVersion());
        return cluster;
    }
}
