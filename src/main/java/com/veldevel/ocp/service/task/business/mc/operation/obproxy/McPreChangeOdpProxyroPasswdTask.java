package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McPreChangeOdpProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Pre change ODP proxyro passwd";
    }
}
