package com.veldevel.ocp.service.task.business.obproxy;

import com.veldevel.ocp.service.task.business.mc.operation.obproxy.AbstractObProxyTask;

public class ResetObproxyIdForAddObLinkTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Reset OBProxy id for add OB link";
    }
}
