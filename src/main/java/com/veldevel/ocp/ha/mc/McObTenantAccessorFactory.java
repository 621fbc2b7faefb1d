/*
 * Creates an ObAccessor for a tenant, addressed either by cluster and tenant names or by OCP
 * cluster id and tenant id, and optionally with an explicit username and password.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.obsdk.accessor.ObAccessor;

public interface McObTenantAccessorFactory {

    ObAccessor createObAccessor(String clusterName, String tenantName);

    ObAccessor createObAccessor(Long ocpClusterId, Long tenantId);

    ObAccessor createObAccessor(Long ocpClusterId, Long tenantId, String username, String password);
}
