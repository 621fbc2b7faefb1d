/*
 * Resource pool with its id, name, unit count, unit config and zones, as listed in
 * CheckPrimaryTenantResult.
 */
package com.veldevel.ocp.obops.tenant.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourcePool {
    private Long resourcePoolId;
    private String name;
    private Integer unitCount;
    private UnitConfig unitConfig;
    private List<String> zoneList;
}
