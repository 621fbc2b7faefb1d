/*
 * Request to create a tenant service name, optionally applied to related tenants.
 */
package com.veldevel.ocp.obops.tenant.param;

import lombok.Data;

@Data
public class CreateTenantServiceNameParam {
    private String serviceName;
    private Boolean withRelationTenants;
}
