package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McChangeOdpProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change ODP proxyro passwd";
    }
}
