package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McChangeProxyroPasswdUnlockObTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change proxyro passwd unlock OB";
    }
}
