/*
 * Finds the primary tenant from MC_PRIMARY_TENANT_KEY_ID and changes its protection mode in OB,
 * turning the TARGET_PROTECTION_MODE text into a TenantProtectionMode with fromValue.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

// the primary's protection mode in OB, to TARGET_PROTECTION_MODE
public class McModifyTenantProtectionModeTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        McObTenant primary = mcTenant(key(context, ContextKey.MC_PRIMARY_TENANT_KEY_ID));
        // The change goes through the primary's tenant operator and names the tenant by its OB
        // tenant id; fromValue decides the outcome for unknown text.
        tenantOperator(primary).modifyProtectionMode(primary.getObTenantId(),
                TenantProtectionMode.fromValue(context.get(ContextKey.TARGET_PROTECTION_MODE)));
        return context;
    }

    @Override
    public String getName() {
        return "Modify tenant protection mode";
    }
}
