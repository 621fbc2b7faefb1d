/*
 * Resolves the tenant under RESET_LOG_RESTORE_SOURCE_MC_TENANT_KEY, opens its standby accessor and
 * calls resetLogRestoreSource on it. The context passes through unchanged.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

// the promoted tenant restores logs from no source any more
public class McResetLogRestoreSourceTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        standbyAccessor(key(context, ContextKey.RESET_LOG_RESTORE_SOURCE_MC_TENANT_KEY)).resetLogRestoreSource();
        return context;
    }

    @Override
    public String getName() {
        return "Reset log restore source";
    }
}
