/*
 * Immutable event holding a new standby tenant and its primary's cluster and tenant names;
 * Lombok's @Value makes the fields private and final, with getters.
 */
package com.veldevel.ocp.obops.tenant.event;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;

import lombok.Value;

@Value
public class CreateStandbyTenantEvent {
    ObTenantEntity standbyTenant;
    String primaryClusterName;
    String primaryTenantName;
}
