/*
 * Releases, through OcpMultiClusterService, the locks on the mc records of the OB clusters that
 * mcObClusters returns for the context, closing the span opened by
 * McChangeProxyroPasswdLockObTask.
 */
package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.OcpMultiClusterService;

import java.util.List;

public class McChangeProxyroPasswdUnlockObTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change proxyro passwd unlock OB";
    }

    @Override
    public Context run(Context c) {
        List<McObCluster> clusters = mcObClusters(c);
        // The same empty-list guard as the lock task, so both act on the same clusters while the
        // context is unchanged.
        if (!clusters.isEmpty()) {
            BeanUtils.getBean(OcpMultiClusterService.class).unlockObClusters(clusters);
        }
        return c;
    }
}
