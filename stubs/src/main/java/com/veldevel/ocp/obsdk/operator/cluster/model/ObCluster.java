// Stand-in for the OB SDK (OceanBase can't run here): an OB cluster as OB reports it.
package com.veldevel.ocp.obsdk.operator.cluster.model;

import lombok.Data;

@Data
public class ObCluster {
    private Long clusterId;
    private String clusterName;
    private String clusterStatus;
    private String protectionMode;
}
