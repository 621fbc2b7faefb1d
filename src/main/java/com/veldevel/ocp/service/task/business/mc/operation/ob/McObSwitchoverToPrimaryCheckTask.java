/*
 * Switchover guard that reads the switchover info of the OB cluster stored under
 * STANDBY_OB_CLUSTER_ID and stops the flow unless that cluster is ready to become primary. It
 * changes nothing.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obops.cluster.helper.ClusterOperationUtils;
import com.veldevel.ocp.obsdk.enums.SwitchOverStatus;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.obsdk.operator.cluster.model.SwitchOverInfo;

public class McObSwitchoverToPrimaryCheckTask extends AbstractObSwitchoverTask {

    // the old standby must be in sync and ready to take the primary role
    @Override
    public Context run(Context context) {
        ClusterOperator operator = operator(context, ContextKey.STANDBY_OB_CLUSTER_ID);
        SwitchOverInfo info = operator.getSwitchOverInfo();
        // Both conditions must hold: the status is TO_PRIMARY and the standby is synchronized. The
        // error takes the cluster name, the current status and the detailed switchover info, so
        // the failure shows why the cluster is not ready.
        ExceptionUtils.unExpected(info.getStatus() == SwitchOverStatus.TO_PRIMARY
                && ClusterOperationUtils.isStandbySynchronized(operator), ErrorCodes.OB_CLUSTER_SWITCHOVER_STATUS_NOT_READY,
                context.get(ContextKey.CLUSTER_NAME), info.getStatus(), info.getSwitchoverInfo());
        return context;
    }

    @Override
    public String getName() {
        return "OB switchover to primary check";
    }
}
