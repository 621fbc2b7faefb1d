/*
 * Sets the tenant parameter named by ARBITRATION to the string true on the standby, in its OB
 * cluster. WaitTenantChangeArbitrationTask polls the same parameter until OB reports that value.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;

// ALTER TENANT SET enable_arbitration_service = true
public class EnableTenantArbitrationTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        ob(tenant).tenant().setTenantParameter(tenant.getObTenantId(), ARBITRATION, "true");
        return context;
    }

    @Override
    public String getName() {
        return "Enable tenant arbitration";
    }
}
