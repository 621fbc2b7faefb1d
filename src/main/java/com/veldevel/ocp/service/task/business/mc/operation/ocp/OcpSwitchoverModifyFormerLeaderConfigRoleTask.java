/*
 * Demotes the former leader inside its own metadb: first its ocp.cluster.role config becomes
 * FOLLOWER, then that metadb registers it as a follower under its own id.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.task.common.Context;

import java.util.List;

public class OcpSwitchoverModifyFormerLeaderConfigRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify former leader config role";
    }

    @Override
    protected void execute(Context c) {
        updateConfigRole(leaderId(c), OcpClusterRole.FOLLOWER);
        inMetadbs(List.of(leaderId(c)), m -> m.registerAsFollower(leaderId(c)));
    }
}
