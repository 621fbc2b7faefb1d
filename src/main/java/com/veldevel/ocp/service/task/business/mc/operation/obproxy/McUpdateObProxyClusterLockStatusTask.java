/*
 * Moves the lock status of the OBProxy cluster named by the context's cluster key from the former
 * to the target status, both read from the context, through its OCP cluster's manager.
 */
package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.constant.obproxy.ObproxyClusterLockStatus;
import com.veldevel.ocp.core.mc.operation.model.McObproxyClusterKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McUpdateObProxyClusterLockStatusTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Update OBProxy cluster lock status";
    }

    @Override
    public Context run(Context c) {
        McObproxyClusterKey key = obproxyClusterKey(c);
        // Both context values must be exact ObproxyClusterLockStatus constant names: valueOf
        // throws IllegalArgumentException on any other string and NullPointerException on a
        // missing one.
        manager(key.getOcpClusterId()).updateObProxyClusterStatus(key.getObproxyClusterId(),
                ObproxyClusterLockStatus.valueOf(c.get(ContextKey.FORMER_OBPROXY_CLUSTER_STATUS)),
                ObproxyClusterLockStatus.valueOf(c.get(ContextKey.TARGET_OBPROXY_CLUSTER_STATUS)));
        return c;
    }
}
