package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McChangeProxyroPasswdLockObTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change proxyro passwd lock OB";
    }
}
