/*
 * Builds a new log restore source for the standby carrying RECOVERY_DELAY_SECONDS and applies it
 * through the accessor for the local tenant key.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.McStandbyRecoveryDelayHelper;
import com.veldevel.ocp.ha.mc.operation.helper.McStandbyRecoveryDelayHelperImpl;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

// the standby's log restore source again, with the delay (0 too); a standby being created has no record yet
public class McModifyStandbyRecoveryDelayTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        McTenantKey key = localKey(context);
        McObTenant standby = mcTenant(key);
        // Without a multi-cluster record the tenant model is built from the context, so
        // buildChangeInput always gets a tenant.
        if (standby == null) {
            standby = newMcTenant(context, tenant(context));
        }
        // The helper is cast to its implementation to reach buildChangeInput; a bean of another
        // implementation would throw ClassCastException.
        targetAccessor(key).changeLogRestoreSource(((McStandbyRecoveryDelayHelperImpl) BeanUtils.getBean(
                McStandbyRecoveryDelayHelper.class)).buildChangeInput(standby,
                Long.valueOf(context.get(ContextKey.RECOVERY_DELAY_SECONDS))));
        return context;
    }

    @Override
    public String getName() {
        return "Modify standby recovery delay";
    }
}
