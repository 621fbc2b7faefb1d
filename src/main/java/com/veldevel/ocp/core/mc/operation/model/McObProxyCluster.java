/*
 * Names one OBProxy cluster under an OCP cluster; of(ocpClusterId, obproxyClusterId,
 * obproxyClusterName) builds one.
 */
package com.veldevel.ocp.core.mc.operation.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class McObProxyCluster {
    private Long ocpClusterId;
    private Long obproxyClusterId;
    private String obproxyClusterName;
}
