/*
 * Puts one OB cluster into upgrade mode by setting three parameters through its operator. Each
 * sender subclass picks, through localTask, the variant that runs on the OCP cluster managing the
 * target: the primary sender runs PrimaryBeginUpgradeTask and the standby sender runs Local.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;

// OB in upgrade mode, moving no replica while its servers restart
public abstract class McBeginUpgradeTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Begin upgrade";
    }

    @Override
    public Context run(Context context) {
        ClusterOperator operator = operator(context);
        operator.setParameter("enable_upgrade_mode", "True");
        operator.setParameter("enable_rebalance", "False");
        operator.setParameter("enable_rereplication", "False");
        return context;
    }

    /**
     * Local and PrimaryBeginUpgradeTask have no code of their own, so both apply the same three
     * settings.
     */
    public static class Local extends McBeginUpgradeTask {
    }

    public static class PrimaryBeginUpgradeTask extends McBeginUpgradeTask {
    }

    public static class RemotePrimarySenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new PrimaryBeginUpgradeTask();
        }
    }

    public static class RemoteStandbySenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new Local();
        }
    }
}
