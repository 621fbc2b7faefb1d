package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McPrepareAddObLinkTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Prepare add OB link";
    }
}
