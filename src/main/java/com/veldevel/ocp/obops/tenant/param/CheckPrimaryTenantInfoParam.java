/*
 * Names the primary tenant to check by OCP cluster id and tenant id.
 */
package com.veldevel.ocp.obops.tenant.param;

import lombok.Data;

@Data
public class CheckPrimaryTenantInfoParam {
    private Long primaryOcpClusterId;
    private Long primaryTenantId;
}
