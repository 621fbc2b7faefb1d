/*
 * Stores the new proxyro password as the PROXYRO system user of the context's OBProxy cluster,
 * through the manager chosen by that cluster's own OCP cluster id.
 */
package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McChangeProxyroPasswdRecordTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change proxyro passwd record";
    }

    @Override
    public Context run(Context c) {
        ObproxyCluster cluster = obproxyCluster(c);
        // Both the manager and the record are keyed by the OBProxy cluster's own ids, and the
        // password comes from the same context entry the ODP tasks push.
        manager(cluster.getOcpClusterId()).saveObproxySysUser(cluster.getId(), PROXYRO,
                c.get(ContextKey.OBPROXY_PROXYRO_PASSWORD));
        return c;
    }
}
