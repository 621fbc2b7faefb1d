/*
 * Blocks until ReplicationTaskManager reports no running replication task, polling once a second;
 * having no timeout of its own, it ends only by success or interruption.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import com.veldevel.ocp.core.mc.replication.manager.ReplicationTaskManager;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.BeanUtils;

public class OcpSwitchoverWaitCurrentSyncStopTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover wait current sync stop";
    }

    @Override
    protected void execute(Context c) {
        await(() -> !BeanUtils.getBean(ReplicationTaskManager.class).existsRunningReplicationTask());
    }
}
