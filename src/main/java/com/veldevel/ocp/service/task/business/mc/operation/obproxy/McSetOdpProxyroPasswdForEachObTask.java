package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McSetOdpProxyroPasswdForEachObTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Set ODP proxyro passwd for each OB";
    }
}
