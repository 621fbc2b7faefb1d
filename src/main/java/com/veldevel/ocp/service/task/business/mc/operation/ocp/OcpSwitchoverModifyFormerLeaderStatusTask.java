/*
 * Marks the former leader SWITCHING in its own metadb only; the status-sync check then waits for
 * that value in the current and followers' metadbs.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.task.common.Context;

import java.util.List;

public class OcpSwitchoverModifyFormerLeaderStatusTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify former leader status";
    }

    @Override
    protected void execute(Context c) {
        inMetadbs(List.of(leaderId(c)), m -> m.updateStatus(leaderId(c), OcpClusterStatus.SWITCHING));
    }
}
