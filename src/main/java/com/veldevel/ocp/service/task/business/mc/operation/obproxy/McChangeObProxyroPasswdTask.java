/*
 * Sets the proxyro user's password on this subtask's OB cluster to OBPROXY_PROXYRO_PASSWORD. It
 * logs in to the sys tenant as root, using the root password kept by the OCP cluster that manages
 * that OB cluster.
 */
package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.obops.cluster.model.ClusterInfo;

public class McChangeObProxyroPasswdTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change OB proxyro passwd";
    }

    @Override
    public Context run(Context c) {
        ClusterInfo cluster = obCluster(c);
        // The root password is fetched by the cluster's own OCP cluster id. A missing one raises
        // IAM_CREDENTIAL_REQUIRED before any connection is opened, and a failed connection raises
        // OB_CLUSTER_CONNECT_FAILED.
        sysAccessor(cluster, "root", sysPassword(cluster.getOcpCluster().getId(), cluster.getName(), "root")).user()
                .alterUserPassword(PROXYRO, c.get(ContextKey.OBPROXY_PROXYRO_PASSWORD));
        return c;
    }
}
