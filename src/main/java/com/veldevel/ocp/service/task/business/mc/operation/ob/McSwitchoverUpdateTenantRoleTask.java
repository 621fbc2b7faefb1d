/*
 * Records a tenant switchover in two places: the tenant rows in each tenant's own OCP cluster,
 * through tenantManager, and the mc tenant rows held by the leader. The local tenant is treated as
 * the former primary, and the tenant under STANDBY_TENANT_MC_TENANT_KEY as the new primary.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

// the swapped roles in both OCP clusters' tenant rows and the leader's mc rows: the former primary follows the other
public class McSwitchoverUpdateTenantRoleTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        McTenantKey formerPrimaryKey = localKey(context);
        McTenantKey newPrimaryKey = key(context, ContextKey.STANDBY_TENANT_MC_TENANT_KEY);
        tenantManager(formerPrimaryKey).updateTenantRole(formerPrimaryKey.getTenantId(), TenantRole.STANDBY);
        tenantManager(newPrimaryKey).updateTenantRole(newPrimaryKey.getTenantId(), TenantRole.PRIMARY);

        // Both mc rows are read and changed in memory before either is saved. The former primary's
        // row is saved first.
        McObTenantOperationManager leader = OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        McObTenant formerPrimary = leader.getMcObTenant(formerPrimaryKey.getOcpClusterId(),
                formerPrimaryKey.getTenantId());
        formerPrimary.setRole(TenantRole.STANDBY);
        formerPrimary.setPrimaryTenantOcpClusterId(newPrimaryKey.getOcpClusterId());
        formerPrimary.setPrimaryTenantId(newPrimaryKey.getTenantId());
        // The former primary takes the flow's transport mode. valueOf throws if LOG_TRANSPORT_MODE
        // is missing or unknown, and this happens before any mc row is saved.
        formerPrimary.setLogTransportMode(LogTransportMode.valueOf(context.get(ContextKey.LOG_TRANSPORT_MODE)));
        McObTenant newPrimary = leader.getMcObTenant(newPrimaryKey.getOcpClusterId(), newPrimaryKey.getTenantId());
        newPrimary.setRole(TenantRole.PRIMARY);
        // A primary follows no tenant, so its source cluster, source tenant and transport mode are
        // cleared.
        newPrimary.setPrimaryTenantOcpClusterId(null);
        newPrimary.setPrimaryTenantId(null);
        newPrimary.setLogTransportMode(null);
        leader.saveMcObTenant(formerPrimary);
        leader.saveMcObTenant(newPrimary);
        return context;
    }

    @Override
    public String getName() {
        return "Switchover update tenant role";
    }
}
