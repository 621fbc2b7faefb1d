/*
 * CPU bounds and memory size of a resource unit, copied from the SDK's ObUnitConfig.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.obsdk.operator.resource.model.ObUnitConfig;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class UnitConfig {
    private Double maxCpu;
    private Double minCpu;
    private Long memorySize;

    public static UnitConfig fromObUnitConfig(ObUnitConfig obUnitConfig) {
        if (obUnitConfig == null) {
            return null;
        }
        UnitConfig unitConfig = new UnitConfig();
        // Copies properties whose names and types match; a null input gives null.
        BeanUtils.copyProperties(obUnitConfig, unitConfig);
        return unitConfig;
    }
}
