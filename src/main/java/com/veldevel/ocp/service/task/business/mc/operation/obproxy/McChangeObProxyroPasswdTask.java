package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McChangeObProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change OB proxyro passwd";
    }
}
