package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

// the proxies keep the current password next to the new one until McPostChangeOdpProxyroPasswdTask
public class McPreChangeOdpProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Pre change ODP proxyro passwd";
    }

    @Override
    public Context run(Context c) {
        // Set as the former password so the proxies can still log in with it while the OB side
        // changes.
        setProxyConfig(obproxyCluster(c), FORMER_PROXYRO_PASSWORD, c.get(ContextKey.OBPROXY_PROXYRO_CURRENT_PASSWORD));
        return c;
    }
}
