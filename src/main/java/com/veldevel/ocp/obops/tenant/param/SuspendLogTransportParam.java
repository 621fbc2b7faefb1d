/*
 * Names the tenant, by OCP cluster id and tenant id, whose log transport should be suspended.
 */
package com.veldevel.ocp.obops.tenant.param;

import lombok.Data;

@Data
public class SuspendLogTransportParam {
    private Long ocpClusterId;
    private Long tenantId;
}
