package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.mc.operation.obproxy.AbstractObProxyTask;

public class McChangeObProxyroCredentialTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change OB proxyro credential";
    }
}
