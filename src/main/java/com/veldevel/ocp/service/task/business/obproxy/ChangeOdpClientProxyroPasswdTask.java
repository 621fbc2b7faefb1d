package com.veldevel.ocp.service.task.business.obproxy;

import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

public class ChangeOdpClientProxyroPasswdTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Change ODP client proxyro passwd";
    }
}
