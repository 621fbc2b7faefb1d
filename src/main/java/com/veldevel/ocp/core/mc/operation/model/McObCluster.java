package com.veldevel.ocp.core.mc.operation.model;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverview;

import lombok.Data;

@Data
public class McObCluster {
    private Long ocpClusterId;
    private Long ocpObClusterId;
    private String obClusterName;
    private Long obClusterId;
    private ObClusterType type;
    private String obVersion;
    private String rootserverJson;
    private Long lockerId;

    public static McObCluster fromOverview(ObClusterOverview overview, Long ocpClusterId) {
        McObCluster cluster = new McObCluster();
        cluster.setOcpClusterId(ocpClusterId);
        cluster.setObClusterName(overview.getName());
        cluster.setObClusterId(overview.getObClusterId());
        return cluster;
    }
}
