/*
 * Writes role FOLLOWER on the former leader's record in the former leader's own metadb only; the
 * other metadbs get the swap from the candidate-role steps.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.task.common.Context;

import java.util.List;

public class OcpSwitchoverModifyFormerLeaderRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify former leader role";
    }

    @Override
    protected void execute(Context c) {
        inMetadbs(List.of(leaderId(c)), m -> m.updateRole(leaderId(c), OcpClusterRole.FOLLOWER));
    }
}
