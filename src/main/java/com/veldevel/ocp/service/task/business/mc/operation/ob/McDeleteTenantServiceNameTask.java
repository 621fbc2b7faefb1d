package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

// split by MC_TENANT_KEY_IDS: drops the service name the tenant has in OB, if any (the metadbs hold the new one)
public class McDeleteTenantServiceNameTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        McObTenant tenant = mcTenant(key(context, ContextKey.MC_TENANT_KEY_IDS));
        TenantOperator operator = tenantOperator(tenant);
        String serviceName = operator.getServiceName(tenant.getObTenantId());
        // A tenant with no service name is skipped, so running this again after a delete succeeds.
        // The name is read from OB itself, not from the metadbs.
        if (serviceName != null) {
            operator.deleteServiceName(tenant.getObTenantId(), serviceName);
        }
        return context;
    }

    @Override
    public String getName() {
        return "Delete tenant service name";
    }
}
