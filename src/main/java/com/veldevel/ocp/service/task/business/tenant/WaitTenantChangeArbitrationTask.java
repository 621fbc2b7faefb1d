/*
 * Waits until OB reads back the string true for the standby's ARBITRATION parameter, the value
 * EnableTenantArbitrationTask sets. A null read counts as not yet. The failure is
 * OB_STANDBY_TENANT_INNER_CHECK_FAILED, naming the tenant and the parameter.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;

// until OB reports the tenant on the arbitration service
public class WaitTenantChangeArbitrationTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        waitUntil(() -> "true".equals(ob(tenant).tenant().getTenantParameter(tenant.getObTenantId(), ARBITRATION)),
                ErrorCodes.OB_STANDBY_TENANT_INNER_CHECK_FAILED, tenant.getName(), ARBITRATION);
        return context;
    }

    @Override
    public String getName() {
        return "Wait tenant change arbitration";
    }
}
