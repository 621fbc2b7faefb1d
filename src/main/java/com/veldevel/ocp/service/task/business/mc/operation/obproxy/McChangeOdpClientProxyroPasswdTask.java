package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McChangeOdpClientProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change ODP client proxyro passwd";
    }
}
