/*
 * Marks the current cluster SWITCHING in its own metadb, each follower's and the leader's,
 * skipping any cluster whose record is not connectable.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.task.common.Context;

public class ModifyCurrentStatusFromNormalToSwitchingTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "Modify current status from normal to switching";
    }

    @Override
    protected void execute(Context c) {
        updateCurrentStatus(c, OcpClusterStatus.SWITCHING);
    }
}
