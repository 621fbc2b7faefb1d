package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McPostChangeObProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Post change OB proxyro passwd";
    }
}
