package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

public class DisconnectClusterResetConfigUrlTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Disconnect cluster reset config URL";
    }
}
