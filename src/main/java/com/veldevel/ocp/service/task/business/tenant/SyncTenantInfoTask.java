/*
 * Refreshes the standby's metadb row through recordObTenant and builds its multi-cluster record
 * with a service name status and access points. That record is saved through the leader's
 * multi-cluster manager.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;

import java.util.stream.Collectors;

// the standby as OB reports it, in this metadb, and the leader's record of it with its primary
public class SyncTenantInfoTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = recordObTenant(tenant(context));
        McObTenant standby = newMcTenant(context, tenant);
        // A tenant without a service name gets a null status instead of VALID.
        standby.setServiceNameStatus(tenant.getServiceName() == null ? null : ServiceNameStatus.VALID);
        // The access points come from the standby's own accessor and are copied into ObServerAddr
        // by ip and port.
        standby.setAccessPoints(localAccessor(tenant).standby().getTenantAccessPoint().stream()
                .map(point -> new ObServerAddr(point.getIp(), point.getPort())).collect(Collectors.toList()));
        OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager().saveMcObTenant(standby);
        return context;
    }

    @Override
    public String getName() {
        return "Sync tenant info";
    }
}
