package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.ObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.obsdk.accessor.StandbyAccessor;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.service.task.business.AbstractTask;

/**
 * Base of the steps on standby relations of tenants, which may be managed by other OCP clusters of the group.
 */
public abstract class AbstractStandbyOperateTask extends AbstractTask {

    // a McTenantKey put as JSON (the element of a subtask split by MC_TENANT_KEY_IDS)
    protected static McTenantKey key(Context context, ContextKey key) {
        // The value must be the JSON of a McTenantKey under that key, or the JSON parse cannot
        // produce one.
        return JsonUtils.fromJson(context.get(key), McTenantKey.class);
    }

    // this OCP cluster's tenant TENANT_ID
    protected static McTenantKey localKey(Context context) {
        // TENANT_ID must be a numeric string: Long.valueOf throws NumberFormatException otherwise,
        // and also when it is null.
        return new McTenantKey(BeanUtils.getBean(OcpClusterManager.class).getCurrentOcpClusterId(),
                Long.valueOf(context.get(ContextKey.TENANT_ID)));
    }

    /**
     * Read through the manager that prefers the leader, so a tenant managed by another OCP cluster
     * of the group is found too.
     */
    protected static McObTenant mcTenant(McTenantKey key) {
        return OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader()
                .getMcObTenant(key.getOcpClusterId(), key.getTenantId());
    }

    // the tenant rows in the metadb of the OCP cluster that manages it
    protected static ObTenantOperationManager tenantManager(McTenantKey key) {
        return OcpMultiClusterOperationManagers.getObTenantOperationManager(key.getOcpClusterId());
    }

    /**
     * Connects to the tenant itself through the OCP cluster that manages it, unlike
     * tenantOperator, which goes through the sys tenant.
     */
    protected static StandbyAccessor standbyAccessor(McTenantKey key) {
        return BeanUtils.getBean(McObTenantAccessorFactory.class).createObAccessor(key.getOcpClusterId(),
                key.getTenantId()).standby();
    }

    // from the sys tenant of its OB cluster
    protected static TenantOperator tenantOperator(McObTenant tenant) {
        return BeanUtils.getBean(McObClusterOperatorFactory.class).createObOperator(tenant.getClusterName()).tenant();
    }
}
