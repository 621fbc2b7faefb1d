/*
 * Sets tde_method to TENANT_TDE_METHOD on the tenant whose multi-cluster key comes from
 * MC_ENABLE_TDE_TENANT_KEYS, through the OB accessor the base class gives for that tenant.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

// transparent data encryption by TENANT_TDE_METHOD on the tenant of the split key
public class McEnableTenantTdeTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        McObTenant tenant = mcTenant(key(context, ContextKey.MC_ENABLE_TDE_TENANT_KEYS));
        // The tenant is addressed by its OB tenant id, and the method text is passed unchanged.
        ob(tenant).tenant().setTenantParameter(tenant.getObTenantId(), "tde_method",
                context.get(ContextKey.TENANT_TDE_METHOD));
        return context;
    }

    @Override
    public String getName() {
        return "Enable tenant TDE";
    }
}
