package com.veldevel.ocp.core.mc.operation.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(staticName = "of")
public class McObProxyCluster {
    private Long ocpClusterId;
    private Long obproxyClusterId;
    private String obproxyClusterName;
}
