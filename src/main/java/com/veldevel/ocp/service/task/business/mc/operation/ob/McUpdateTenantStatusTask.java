/*
 * Writes the status of this split run's tenant through the tenant manager of its key's OCP
 * cluster.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

// split by MC_TENANT_KEY_IDS: TARGET_TENANT_STATUS (NORMAL when not set) in the tenant's OCP cluster
public class McUpdateTenantStatusTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        McTenantKey key = key(context, ContextKey.MC_TENANT_KEY_IDS);
        String status = context.get(ContextKey.TARGET_TENANT_STATUS);
        // Only a missing value defaults. A name such as "OPERATING" is written as given, but a
        // name that is not a TenantStatus constant makes valueOf throw.
        tenantManager(key).updateTenantStatus(key.getTenantId(),
                status == null ? TenantStatus.NORMAL : TenantStatus.valueOf(status));
        return context;
    }

    @Override
    public String getName() {
        return "Update tenant status";
    }
}
