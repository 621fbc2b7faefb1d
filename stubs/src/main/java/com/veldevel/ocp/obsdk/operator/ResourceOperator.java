// Stand-in for the OB SDK (OceanBase can't run here): resource pool and unit operations.
package com.veldevel.ocp.obsdk.operator;

import com.veldevel.ocp.obsdk.operator.resource.model.ObResourcePool;
import com.veldevel.ocp.obsdk.operator.resource.model.ObUnit;
import com.veldevel.ocp.obsdk.operator.resource.model.ObUnitConfig;

import java.util.List;

public interface ResourceOperator {
    List<ObResourcePool> listResourcePool(Long obTenantId);

    List<ObUnit> listAllUnits();

    // unitCount units of that config in each zone
    void createResourcePool(String name, ObUnitConfig unitConfig, Integer unitCount, List<String> zoneList);
}
