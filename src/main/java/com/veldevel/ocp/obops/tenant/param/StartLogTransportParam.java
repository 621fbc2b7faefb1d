/*
 * Names the tenant, by OCP cluster id and tenant id, whose log transport should start.
 */
package com.veldevel.ocp.obops.tenant.param;

import lombok.Data;

@Data
public class StartLogTransportParam {
    private Long ocpClusterId;
    private Long tenantId;
}
