/*
 * Swaps the roles in the current cluster's own metadb only; the former leader's and followers'
 * metadbs are written by the candidate-role step.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.task.common.Context;

import java.util.List;

public class OcpSwitchoverModifyCurrentRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify current role";
    }

    @Override
    protected void execute(Context c) {
        takeLeaderRole(c, List.of(currentId(c)));
    }
}
