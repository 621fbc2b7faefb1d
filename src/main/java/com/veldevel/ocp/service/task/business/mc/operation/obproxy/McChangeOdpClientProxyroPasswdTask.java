package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obproxyops.ObproxyOperationManager;

// the proxies the OB cluster is served by, as its own OCP cluster and the mc links know them
public class McChangeOdpClientProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change ODP client proxyro passwd";
    }

    @Override
    public Context run(Context c) {
        // Every server of each related proxy cluster gets the new value under
        // observer_sys_password. The former-password item is not touched here.
        BeanUtils.getBean(ObproxyOperationManager.class).listRelatedObproxyClusters(obCluster(c)).forEach(
                cluster -> setProxyConfig(cluster, PROXYRO_PASSWORD, c.get(ContextKey.OBPROXY_PROXYRO_PASSWORD)));
        return c;
    }
}
