package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.task.common.Context;

// every linked OB cluster has a proxyro password to give the proxies
public class McPrepareAddObLinkTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Prepare add OB link";
    }

    @Override
    public Context run(Context c) {
        // The returned passwords are not kept here.
        obClusterNames(c).forEach(AbstractObProxyTask::proxyroPassword);
        return c;
    }
}
