/*
 * Puts both OB clusters of a switchover, the one under PRIMARY_OB_CLUSTER_ID and the one under
 * STANDBY_OB_CLUSTER_ID, into the single status named by TARGET_CLUSTER_STATUS.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

import java.util.List;

public class McPrepareSwitchoverObClusterTask extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        // The status is parsed once before the loop, so a bad status name fails before either
        // cluster is touched.
        ObClusterStatus status = ObClusterStatus.valueOf(context.get(ContextKey.TARGET_CLUSTER_STATUS));
        for (ContextKey key : List.of(ContextKey.PRIMARY_OB_CLUSTER_ID, ContextKey.STANDBY_OB_CLUSTER_ID)) {
            updateObClusterStatus(context.get(ContextKey.CLUSTER_NAME), Long.valueOf(context.get(key)), status);
        }
        return context;
    }

    @Override
    public String getName() {
        return "Prepare switchover OB cluster";
    }
}
