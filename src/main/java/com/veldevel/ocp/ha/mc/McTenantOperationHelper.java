/*
 * Declares helpers for tenant operations: a tenant's log completeness and resource pools, the sync
 * delay between a primary and a standby, building a switchover Context, walking a tenant's
 * subtree, batch updates of service name or status by McTenantKey, and a license option check on
 * an OB cluster.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.constant.ob.cluster.ObLicenseOption;
import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.obops.tenant.model.ResourcePool;
import com.veldevel.ocp.obops.tenant.param.SwitchoverObTenantParam;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.operator.TenantOperator;

import java.util.List;
import java.util.Optional;

public interface McTenantOperationHelper {

    /**
     * Returns a boxed Boolean, so a caller that unboxes it gets NullPointerException if an
     * implementation returns null.
     */
    Boolean isTenantLogComplete(McObTenant tenant);

    List<ResourcePool> listResourcePoolList(McObTenant tenant);

    /**
     * Being Optional, an empty result is a distinct case from a measured delay of zero.
     */
    Optional<Long> getStandbyTenantSyncDelayTime(String primaryTenantName, String standbyTenantName,
            TenantOperator primaryOperator, TenantOperator standbyOperator);

    Context buildSwitchoverContext(Long tenantId, SwitchoverObTenantParam param, LogTransportMode logTransportMode);

    List<McObTenant> findSubtreeTenants(McObTenant root);

    void batchUpdateTenantServiceName(List<McTenantKey> mcTenantKeyList, String serviceName,
            ServiceNameStatus serviceNameStatus);

    /**
     * Takes McTenantKey values like McTenantValidateUtils, so the same key list can be validated
     * there before this update.
     */
    void batchUpdateTenantStatus(List<McTenantKey> mcTenantKeyList, TenantStatus status);

    void validateStandaloneClusterRequiredOption(ObClusterEntity obCluster, ObLicenseOption obLicenseOption);
}
