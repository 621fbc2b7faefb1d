// Stand-in for the OB SDK (OceanBase can't run here): resource pool and unit operations.
package com.veldevel.ocp.obsdk.operator;

import com.veldevel.ocp.obsdk.operator.resource.model.ObResourcePool;
import com.veldevel.ocp.obsdk.operator.resource.model.ObUnit;

import java.util.List;

public interface ResourceOperator {
    List<ObResourcePool> listResourcePool(Long obTenantId);

    List<ObUnit> listAllUnits();
}
