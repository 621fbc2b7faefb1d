package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McPreChangeObProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Pre change OB proxyro passwd";
    }
}
