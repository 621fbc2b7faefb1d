/*
 * Switchover step that asks the cluster operation checker for its pre-check result on the
 * context's cluster, hands that result and the context to requireValid, and then returns the
 * context unchanged.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.operation.helper.McObClusterOperationChecker;

public class McObSwitchoverPreCheckTask extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        requireValid(BeanUtils.getBean(McObClusterOperationChecker.class).switchoverPreCheck(clusterId(context)),
                context);
        return context;
    }

    @Override
    public String getName() {
        return "OB switchover pre check";
    }
}
