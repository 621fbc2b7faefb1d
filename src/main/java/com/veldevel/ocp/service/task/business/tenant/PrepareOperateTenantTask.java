/*
 * Looks up, in the metadb, the tenant whose TENANT_ID is in the context, before the operating
 * steps run. The result is discarded, so the step matters only for the lookup's effect; a
 * non-numeric id makes Long.valueOf throw.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obops.tenant.TenantDaoManager;

// the local tenant TENANT_ID, set OPERATING by the caller, exists
public class PrepareOperateTenantTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        BeanUtils.getBean(TenantDaoManager.class).nullSafeGetTenant(Long.valueOf(context.get(ContextKey.TENANT_ID)));
        return context;
    }

    @Override
    public String getName() {
        return "Prepare operate tenant";
    }
}
