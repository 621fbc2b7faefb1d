/*
 * Request to rename a tenant's service name, optionally for related tenants too.
 */
package com.veldevel.ocp.obops.tenant.param;

import lombok.Data;

@Data
public class ModifyTenantServiceNameParam {
    private String newServiceName;
    private Boolean withRelationTenants;
}
