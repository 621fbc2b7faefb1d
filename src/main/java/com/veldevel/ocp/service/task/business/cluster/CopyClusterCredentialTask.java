/*
 * Asks CredentialService to copy OB credentials from the cluster named CLUSTER_NAME to the name
 * DISCONNECT_NEW_CLUSTER_NAME and returns the context unchanged. Rollback is the inherited
 * pass-through, so a copy is not undone.
 */
package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.service.credential.CredentialService;
import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

public class CopyClusterCredentialTask extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        // Both names come straight from the context, so an earlier step must have set both keys.
        BeanUtils.getBean(CredentialService.class).copyObCredentials(context.get(ContextKey.CLUSTER_NAME),
                context.get(ContextKey.DISCONNECT_NEW_CLUSTER_NAME));
        return context;
    }

    @Override
    public String getName() {
        return "Copy cluster credential";
    }
}
