/*
 * Declares the tenant operations of one OCP cluster's metadb: reading tenants by id, reading a
 * tenant's primary zone, and updating its service name, status and role.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import java.util.Collection;
import java.util.List;

public interface ObTenantOperationManager {

    ObTenantEntity getObTenant(Long tenantId);

    List<ObTenantEntity> getObTenantInTenantIdList(Collection<Long> tenantIds);

    String getObTenantPrimaryZone(Long clusterId, String tenantName);

    void updateServiceName(Long tenantId, String serviceName, ServiceNameStatus status);

    void updateTenantStatus(Long tenantId, TenantStatus status);

    void updateTenantRole(Long tenantId, TenantRole role);
}
