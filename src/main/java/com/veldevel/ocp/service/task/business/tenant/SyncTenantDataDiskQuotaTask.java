/*
 * Recomputes the standby's data disk quota from its resource pools in OB and saves it on its
 * metadb row.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obops.tenant.TenantDaoManager;

// the data disk of all its units
public class SyncTenantDataDiskQuotaTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        // For each pool, units per zone times number of zones times one unit's data disk size. For
        // example, 2 units in 3 zones at 100 GB each give 600 GB; the pool totals are then summed.
        tenant.setDataDiskQuota(ob(tenant).resource().listResourcePool(tenant.getObTenantId()).stream()
                .mapToLong(pool -> pool.getUnitCount() * pool.getZoneList().size() * pool.getObUnitConfig().getDataDiskSize())
                .sum());
        BeanUtils.getBean(TenantDaoManager.class).updateObTenantInfo(tenant);
        return context;
    }

    @Override
    public String getName() {
        return "Sync tenant data disk quota";
    }
}
