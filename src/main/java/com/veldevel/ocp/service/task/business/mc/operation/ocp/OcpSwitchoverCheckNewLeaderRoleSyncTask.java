/*
 * Blocks until the current cluster's record reads LEADER in the former leader's metadb and each
 * follower's, the reverse of the former-leader checks.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.task.common.Context;

public class OcpSwitchoverCheckNewLeaderRoleSyncTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover check new leader role sync";
    }

    @Override
    protected void execute(Context c) {
        awaitRecord(withFollowers(c, leaderId(c)), currentId(c), r -> r.getRole() == OcpClusterRole.LEADER);
    }
}
