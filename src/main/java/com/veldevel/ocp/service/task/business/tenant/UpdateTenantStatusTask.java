/*
 * Sets the metadb status of the tenant TENANT_ID to TARGET_TENANT_STATUS when the context holds
 * that key, and to NORMAL otherwise.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obops.tenant.TenantDaoManager;

// the tenant TENANT_ID to TARGET_TENANT_STATUS (NORMAL when absent) when the flow ends
public class UpdateTenantStatusTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        // valueOf needs an exact enum name, so an unknown TARGET_TENANT_STATUS value throws
        // IllegalArgumentException and does not fall back to NORMAL.
        BeanUtils.getBean(TenantDaoManager.class).updateStatus(Long.valueOf(context.get(ContextKey.TENANT_ID)),
                TenantStatus.valueOf(context.contains(ContextKey.TARGET_TENANT_STATUS)
                        ? context.get(ContextKey.TARGET_TENANT_STATUS) : TenantStatus.NORMAL.name()));
        return context;
    }

    @Override
    public String getName() {
        return "Update tenant status";
    }
}
