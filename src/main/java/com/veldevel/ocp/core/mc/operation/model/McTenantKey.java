/*
 * Identifies a tenant across OCP clusters by the (OCP cluster id, tenant id) pair, compared by
 * value.
 */
package com.veldevel.ocp.core.mc.operation.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class McTenantKey {
    /**
     * Both ids null, so it equals any key built with no ids.
     */
    public static final McTenantKey EMPTY_KEY = new McTenantKey();

    private Long ocpClusterId;
    private Long tenantId;

    public static McTenantKey keyOf(McObTenant tenant) {
        return new McTenantKey(tenant.getOcpClusterId(), tenant.getTenantId());
    }

    public static McTenantKey primaryKeyOf(McObTenant tenant) {
        return new McTenantKey(tenant.getPrimaryTenantOcpClusterId(), tenant.getPrimaryTenantId());
    }

    /**
     * OCP cluster 3 and tenant 15 give 3:15; the empty key gives null:null.
     */
    public String format() {
        return ocpClusterId + ":" + tenantId;
    }
}
