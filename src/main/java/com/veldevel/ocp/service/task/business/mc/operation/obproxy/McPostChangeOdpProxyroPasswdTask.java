package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McPostChangeOdpProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Post change ODP proxyro passwd";
    }
}
