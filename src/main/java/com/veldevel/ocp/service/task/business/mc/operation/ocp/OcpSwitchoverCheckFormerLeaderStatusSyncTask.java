/*
 * Blocks until the former leader's record reads SWITCHING in the current cluster's metadb and in
 * each follower's, polling once a second through awaitRecord.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.task.common.Context;

public class OcpSwitchoverCheckFormerLeaderStatusSyncTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover check former leader status sync";
    }

    @Override
    protected void execute(Context c) {
        awaitRecord(withFollowers(c, currentId(c)), leaderId(c), r -> r.getStatus() == OcpClusterStatus.SWITCHING);
    }
}
