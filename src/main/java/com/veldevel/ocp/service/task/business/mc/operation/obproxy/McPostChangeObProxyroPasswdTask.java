package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

// proxyro logs in to the OB cluster with the new password
public class McPostChangeObProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Post change OB proxyro passwd";
    }

    @Override
    public Context run(Context c) {
        // The returned accessor is dropped here; the step only needs the login to work.
        sysAccessor(obCluster(c), PROXYRO, c.get(ContextKey.OBPROXY_PROXYRO_PASSWORD));
        return c;
    }
}
