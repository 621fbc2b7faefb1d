package com.veldevel.ocp.service.task.business.host;

import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

public class RefreshAgentConfigTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Refresh agent config";
    }
}
