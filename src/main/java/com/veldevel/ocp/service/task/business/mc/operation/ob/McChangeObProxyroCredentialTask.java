/*
 * Saves the OBPROXY_PROXYRO_PASSWORD value as the sys-tenant PROXYRO credential of the OB cluster,
 * through the IAM manager of the OCP cluster that cluster belongs to.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.model.credential.ObJdbcSecret;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.obops.cluster.model.ClusterInfo;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.AbstractObProxyTask;

// the proxyro credential kept by the OCP cluster managing the OB cluster
public class McChangeObProxyroCredentialTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Change OB proxyro credential";
    }

    @Override
    public Context run(Context c) {
        // The inherited obCluster helper resolves the cluster from the context; its OCP cluster id
        // picks which IAM manager receives the secret.
        ClusterInfo cluster = obCluster(c);
        // Only cluster name, tenant sys, user and password are set in the secret, with no cluster
        // or tenant id.
        OcpMultiClusterOperationManagers.getIamOperationManager(cluster.getOcpCluster().getId())
                .saveObCredential(ObJdbcSecret.builder().clusterName(cluster.getName()).tenantName("sys")
                        .username(PROXYRO).password(c.get(ContextKey.OBPROXY_PROXYRO_PASSWORD)).build());
        return c;
    }
}
