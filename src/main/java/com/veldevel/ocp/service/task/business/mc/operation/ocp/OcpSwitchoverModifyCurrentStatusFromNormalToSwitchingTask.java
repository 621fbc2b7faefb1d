/*
 * Marks the current cluster SWITCHING in just two metadbs, the former leader's and its own; unlike
 * updateCurrentStatus, it skips followers and checks nothing for connectability.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.task.common.Context;

import java.util.List;

public class OcpSwitchoverModifyCurrentStatusFromNormalToSwitchingTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify current status from normal to switching";
    }

    @Override
    protected void execute(Context c) {
        inMetadbs(List.of(leaderId(c), currentId(c)), m -> m.updateStatus(currentId(c), OcpClusterStatus.SWITCHING));
    }
}
