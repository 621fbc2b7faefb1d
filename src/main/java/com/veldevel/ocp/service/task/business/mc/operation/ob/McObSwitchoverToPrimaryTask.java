/*
 * Promotes the OB cluster whose id is under STANDBY_OB_CLUSTER_ID by calling switchoverToPrimary
 * on its cluster operator, and leaves the context untouched.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McObSwitchoverToPrimaryTask extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        operator(context, ContextKey.STANDBY_OB_CLUSTER_ID).switchoverToPrimary();
        return context;
    }

    @Override
    public String getName() {
        return "OB switchover to primary";
    }
}
