/*
 * A Cluster extended with the OB cluster id and the raw root server JSON; of copies the name, OCP
 * cluster id, OB cluster id and root server JSON from a multi-cluster McObCluster record.
 */
package com.veldevel.ocp.obops.cluster.model;

import com.veldevel.ocp.core.common.OcpClusterView;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ClusterInfo extends Cluster {
    private Long obClusterId;
    private String rootserverJson;

    public static ClusterInfo of(McObCluster mcObCluster) {
        ClusterInfo cluster = new ClusterInfo();
        cluster.setName(mcObCluster.getObClusterName());
        // Only the OCP cluster id is carried into the view.
        cluster.setOcpCluster(new OcpClusterView(mcObCluster.getOcpClusterId()));
        cluster.setObClusterId(mcObCluster.getObClusterId());
        cluster.setRootserverJson(mcObCluster.getRootserverJson());
        return cluster;
    }
}
