/*
 * Asks ReplicationTaskManager to stop all replication tasks by local OCP cluster id, passing the
 * current cluster id read from MC_OCP_CLUSTER_CURRENT_ID.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.replication.manager.ReplicationTaskManager;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.BeanUtils;

public class DisableAllReplicationTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "Disable all replication";
    }

    @Override
    protected void execute(Context c) {
        BeanUtils.getBean(ReplicationTaskManager.class).stopAllReplicationTasksByLocalOcpClusterId(currentId(c));
    }
}
