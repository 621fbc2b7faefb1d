// Stand-in for the OB SDK (OceanBase can't run here): a standby cluster seen from its primary.
package com.veldevel.ocp.obsdk.operator.cluster.model;

import lombok.Data;

@Data
public class ObStandbyStatus {
    private Long clusterId;
    private String clusterName;
}
