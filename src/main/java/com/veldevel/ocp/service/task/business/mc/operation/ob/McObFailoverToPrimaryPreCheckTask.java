/*
 * Runs the failover pre-check for cluster CLUSTER_ID and stops the step with
 * OB_CLUSTER_SWITCH_CLUSTER_PRECHECK_FAILED and the check's messages when the result is not valid;
 * a valid result returns the context unchanged.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.operation.helper.McObClusterOperationChecker;

public class McObFailoverToPrimaryPreCheckTask extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        requireValid(BeanUtils.getBean(McObClusterOperationChecker.class).failoverPreCheck(clusterId(context)),
                context);
        return context;
    }

    @Override
    public String getName() {
        return "OB failover to primary pre check";
    }
}
