/*
 * Clears the FORMER_PROXYRO_PASSWORD config of the context's OBProxy cluster to an empty string,
 * ending the span in which the proxies hold both passwords.
 */
package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.task.common.Context;

public class McPostChangeOdpProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Post change ODP proxyro passwd";
    }

    @Override
    public Context run(Context c) {
        setProxyConfig(obproxyCluster(c), FORMER_PROXYRO_PASSWORD, "");
        return c;
    }
}
