/*
 * Result of upgrade path planning: the ordered steps in path, and in clusters the identity and
 * current version of each cluster taking part.
 */
package com.veldevel.ocp.obops.common.model;

import com.veldevel.ocp.core.common.OcpClusterView;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class UpgradePath {
    private List<UpgradeNode> path = new ArrayList<>();
    private List<UpgradePathCluster> clusters = new ArrayList<>();

    @Data
    public static class UpgradePathCluster {
        private Long clusterId;
        private String clusterName;
        private Long obClusterId;
        private String obVersion;
        private OcpClusterView ocpCluster;

        /**
         * Builds an entry from a multi-cluster record: clusterId takes the record's OCP-side
         * cluster id, while obClusterId takes the OB cluster id, and the OCP cluster is converted
         * through OcpClusterView.of. ClusterOperationService.getUpgradePath builds its entries
         * without this method and leaves ocpCluster null.
         */
        public static UpgradePathCluster of(McObCluster mcObCluster, OcpCluster ocpCluster) {
            UpgradePathCluster cluster = new UpgradePathCluster();
            cluster.setClusterId(mcObCluster.getOcpObClusterId());
            cluster.setClusterName(mcObCluster.getObClusterName());
            cluster.setObClusterId(mcObCluster.getObClusterId());
            cluster.setObVersion(mcObCluster.getObVersion());
            cluster.setOcpCluster(OcpClusterView.of(ocpCluster));
            return cluster;
        }
    }
}
