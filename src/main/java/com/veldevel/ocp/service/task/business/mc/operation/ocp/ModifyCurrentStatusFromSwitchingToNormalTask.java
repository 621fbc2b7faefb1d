/*
 * Sets the current cluster back to NORMAL in the same reachable metadbs: its own, each follower's
 * and the leader's, connectable ones only.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.task.common.Context;

public class ModifyCurrentStatusFromSwitchingToNormalTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "Modify current status from switching to normal";
    }

    @Override
    protected void execute(Context c) {
        updateCurrentStatus(c, OcpClusterStatus.NORMAL);
    }
}
