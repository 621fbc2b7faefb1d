package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

// the restored standby, recovering from the log archive, now reads its primary's logs over the network
public class McChangeLogRestoreSourceToNetworkTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        // Applied to the local standby's key. The network source is built from the primary named
        // by MC_PRIMARY_TENANT_KEY_ID, not from the standby.
        targetAccessor(localKey(context)).changeLogRestoreSource(
                networkSource(context, mcTenant(key(context, ContextKey.MC_PRIMARY_TENANT_KEY_ID))));
        return context;
    }

    @Override
    public String getName() {
        return "Change log restore source to network";
    }
}
