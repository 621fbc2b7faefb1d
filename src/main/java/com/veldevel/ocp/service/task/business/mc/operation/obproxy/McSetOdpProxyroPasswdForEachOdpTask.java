package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McSetOdpProxyroPasswdForEachOdpTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Set ODP proxyro passwd for each ODP";
    }
}
