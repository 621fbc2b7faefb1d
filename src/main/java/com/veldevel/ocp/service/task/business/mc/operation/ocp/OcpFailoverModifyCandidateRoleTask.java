/*
 * In each follower's metadb, records the former leader as FOLLOWER and the current cluster as
 * LEADER; the leader's metadb is not written.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.task.common.Context;

public class OcpFailoverModifyCandidateRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP failover modify candidate role";
    }

    @Override
    protected void execute(Context c) {
        takeLeaderRole(c, followerIds(c));
    }
}
