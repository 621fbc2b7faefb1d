/*
 * Stops creation when the standby's saved name is already taken in its OB cluster, raising
 * OB_TENANT_NAME_EXIST with the cluster and tenant names.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.ExceptionUtils;

// the name the standby was saved under must still be free in its OB cluster
public class PrepareCreateTenantTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        // A null from getTenant means no tenant of that name exists.
        ExceptionUtils.unExpected(ob(tenant).tenant().getTenant(tenant.getName()) == null, ErrorCodes.OB_TENANT_NAME_EXIST,
                tenant.getObCluster().getName(), tenant.getName());
        return context;
    }

    @Override
    public String getName() {
        return "Prepare create tenant";
    }
}
