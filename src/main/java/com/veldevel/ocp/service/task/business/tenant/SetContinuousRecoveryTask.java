package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;

// the standby keeps applying the logs of its source, with no end
public class SetContinuousRecoveryTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        // No end point is given, so the recovery has no point at which it stops by itself.
        ob(tenant).tenant().recoverUntilUnlimited(tenant.getObTenantId());
        return context;
    }

    @Override
    public String getName() {
        return "Set continuous recovery";
    }
}
