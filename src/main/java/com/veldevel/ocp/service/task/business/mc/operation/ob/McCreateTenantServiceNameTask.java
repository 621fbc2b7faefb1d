/*
 * Creates the service name SERVICE_NAME on one tenant, the one whose multi-cluster key is read
 * from MC_TENANT_KEY_IDS, through the tenant operator the base class gives for it.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

// split by MC_TENANT_KEY_IDS: creates and starts SERVICE_NAME in OB
public class McCreateTenantServiceNameTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        McObTenant tenant = mcTenant(key(context, ContextKey.MC_TENANT_KEY_IDS));
        // The tenant is named by its OB tenant id, while the key only locates its record.
        tenantOperator(tenant).createServiceName(tenant.getObTenantId(), context.get(ContextKey.SERVICE_NAME));
        return context;
    }

    @Override
    public String getName() {
        return "Create tenant service name";
    }
}
