// Stand-in for the OB SDK (OceanBase can't run here): a resource pool.
package com.veldevel.ocp.obsdk.operator.resource.model;

import lombok.Data;

import java.util.List;

@Data
public class ObResourcePool {
    private Long resourcePoolId;
    private String name;
    private Integer unitCount;
    private ObUnitConfig obUnitConfig;
    private List<String> zoneList;
}
