package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.task.runtime.Subtask;

// the OCP cluster that manages the cluster replaces its binaries zone by zone
public class RemoteUpgradeStandbyObClusterTask extends AbstractUpgradeSenderTask {

    @Override
    protected Subtask localTask() {
        // No zone is given, so every zone of the cluster is upgraded within this one step.
        return new UpgradeZoneTask();
    }

    @Override
    public String getName() {
        return "Remote upgrade standby OB cluster";
    }

    /**
     * Behaves exactly like its parent and differs only in class.
     */
    public static class RemotePrimary extends RemoteUpgradeStandbyObClusterTask {
    }
}
