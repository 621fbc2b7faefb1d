/*
 * Points the OB cluster CLUSTER_ID at a config URL built from the ocp.site.url property and the
 * new cluster name, by setting its obconfig_url parameter through the sys-tenant operator.
 */
package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

import org.springframework.core.env.Environment;

public class DisconnectClusterResetConfigUrlTask extends AbstractObSwitchoverTask {

    // the cluster's config URL on this OCP cluster's config server, under its new name
    @Override
    public Context run(Context context) {
        // With site URL S and new name c2 the value is
        // S/services?Action=ObRootServiceInfo&ObCluster=c2; the name is appended as is.
        String configUrl = BeanUtils.getBean(Environment.class).getProperty("ocp.site.url")
                + "/services?Action=ObRootServiceInfo&ObCluster=" + context.get(ContextKey.DISCONNECT_NEW_CLUSTER_NAME);
        operator(clusterId(context)).setParameter("obconfig_url", configUrl);
        return context;
    }

    @Override
    public String getName() {
        return "Disconnect cluster reset config URL";
    }
}
