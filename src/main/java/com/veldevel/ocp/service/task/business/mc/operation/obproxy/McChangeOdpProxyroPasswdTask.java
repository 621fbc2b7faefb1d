/*
 * Pushes the new proxyro password, read from OBPROXY_PROXYRO_PASSWORD in the context, into the
 * PROXYRO_PASSWORD config of the context's OBProxy cluster through the inherited setProxyConfig
 * helper.
 */
package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McChangeOdpProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change ODP proxyro passwd";
    }

    @Override
    public Context run(Context c) {
        setProxyConfig(obproxyCluster(c), PROXYRO_PASSWORD, c.get(ContextKey.OBPROXY_PROXYRO_PASSWORD));
        return c;
    }
}
