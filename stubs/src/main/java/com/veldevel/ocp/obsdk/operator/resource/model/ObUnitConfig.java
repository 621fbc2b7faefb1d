// Stand-in for the OB SDK (OceanBase can't run here): a unit config.
package com.veldevel.ocp.obsdk.operator.resource.model;

import lombok.Data;

@Data
public class ObUnitConfig {
    private Double maxCpu;
    private Double minCpu;
    private Long memorySize;
    private Long dataDiskSize;
}
