/*
 * Creates the standby's resource pool under poolName by copying the unit config and unit count of
 * the primary's pool. The pool is placed in the zones listed in the create parameters. The primary
 * is read through its multi-cluster record, and the pool is created in the standby's own OB
 * cluster.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.obops.tenant.param.CreateTenantParam;
import com.veldevel.ocp.obsdk.operator.resource.model.ObResourcePool;

import java.util.stream.Collectors;

// the standby's units, as many and as large as its primary's, in each of its zones
public class CreateResourcePoolTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        McObTenant primary = mcTenant(key(context, ContextKey.MC_PRIMARY_TENANT_KEY_ID));
        // Only the first pool of the primary is copied; if the primary has no pools, get(0) throws
        // IndexOutOfBoundsException.
        ObResourcePool pool = ob(primary).resource().listResourcePool(primary.getObTenantId()).get(0);
        ob(tenant).resource().createResourcePool(poolName(tenant), pool.getObUnitConfig(), pool.getUnitCount(),
                param(context).getZones().stream().map(CreateTenantParam.ZoneParam::getName).collect(Collectors.toList()));
        return context;
    }

    @Override
    public String getName() {
        return "Create resource pool";
    }
}
