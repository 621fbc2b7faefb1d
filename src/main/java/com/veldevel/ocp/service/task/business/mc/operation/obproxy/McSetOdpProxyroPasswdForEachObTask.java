/*
 * Sets PROXYRO_PASSWORD on the OBProxy cluster named by the context's cluster key, using ids taken
 * straight from the key, to the password proxyroPassword derives from the CLUSTER_NAMES entry.
 */
package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.mc.operation.model.McObproxyClusterKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McSetOdpProxyroPasswdForEachObTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Set ODP proxyro passwd for each OB";
    }

    @Override
    public Context run(Context c) {
        McObproxyClusterKey key = obproxyClusterKey(c);
        setProxyConfig(key.getOcpClusterId(), key.getObproxyClusterId(), PROXYRO_PASSWORD,
                proxyroPassword(c.get(ContextKey.CLUSTER_NAMES)));
        return c;
    }
}
