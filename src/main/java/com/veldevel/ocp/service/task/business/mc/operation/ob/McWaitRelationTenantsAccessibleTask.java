/*
 * Holds the flow until every tenant returned by logSources can be reached with the read-only
 * credentials in the context. The tenants are checked one after another, in the order logSources
 * gives.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

// the read-only user signs in on each tenant serving logs in the flow (a standby has it once it replays it)
public class McWaitRelationTenantsAccessibleTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        String username = context.get(ContextKey.STANDBY_TENANT_READONLY_USERNAME);
        String password = context.get(ContextKey.STANDBY_TENANT_READONLY_PASSWORD);
        for (McTenantKey key : logSources(context)) {
            // The condition holds once the factory returns a non-null accessor for that tenant.
            // waitUntil is given OB_TENANT_CONNECT_FAILED and the formatted key for its failure.
            waitUntil(() -> BeanUtils.getBean(McObTenantAccessorFactory.class).createObAccessor(key.getOcpClusterId(),
                    key.getTenantId(), username, password) != null, ErrorCodes.OB_TENANT_CONNECT_FAILED, key.format());
        }
        return context;
    }

    @Override
    public String getName() {
        return "Wait relation tenants accessible";
    }
}
