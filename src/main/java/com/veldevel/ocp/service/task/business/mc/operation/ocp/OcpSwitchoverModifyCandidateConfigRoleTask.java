/*
 * Writes LEADER to the ocp.cluster.role config in the current cluster's metadb, the same change
 * the failover flow makes for its candidate.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.task.common.Context;

public class OcpSwitchoverModifyCandidateConfigRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify candidate config role";
    }

    @Override
    protected void execute(Context c) {
        updateConfigRole(currentId(c), OcpClusterRole.LEADER);
    }
}
