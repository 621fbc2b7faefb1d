/*
 * Creates the standby tenant in its OB cluster on the pool created earlier under poolName, with a
 * network log source built from the primary's multi-cluster record. It then passes the tenant to
 * recordObTenant.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

// the standby, fed over the network by its primary from the start
public class CreateStandbyTenantTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        ob(tenant).tenant().createStandbyTenant(tenant.getName(), poolName(tenant),
                networkSource(context, mcTenant(key(context, ContextKey.MC_PRIMARY_TENANT_KEY_ID))));
        recordObTenant(tenant);
        return context;
    }

    @Override
    public String getName() {
        return "Create standby tenant";
    }
}
