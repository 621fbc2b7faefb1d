/*
 * Waits until localAccessor returns a non-null accessor for the standby, with
 * OB_TENANT_CONNECT_FAILED and the tenant name as the failure. SyncTenantInfoTask later reads
 * access points through that accessor.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;

// its super user can sign in
public class WaitObTenantAccessibleTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        waitUntil(() -> localAccessor(tenant) != null, ErrorCodes.OB_TENANT_CONNECT_FAILED, tenant.getName());
        return context;
    }

    @Override
    public String getName() {
        return "Wait OB tenant accessible";
    }
}
