/*
 * Creates in OB the service name stored on the standby's metadb row, then marks that name VALID in
 * the metadb of the current OCP cluster.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.BeanUtils;

// the service name the standby was saved with, in OB and valid in the metadb
public class CreateTenantServiceNameTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        ob(tenant).tenant().createServiceName(tenant.getObTenantId(), tenant.getServiceName());
        // This runs only after createServiceName returns, so if that call throws the metadb status
        // is not touched. The manager is the one for this OCP cluster's own metadb, found by its
        // id.
        OcpMultiClusterOperationManagers.getObTenantOperationManager(BeanUtils.getBean(OcpClusterManager.class)
                .getCurrentOcpClusterId()).updateServiceName(tenant.getId(), tenant.getServiceName(), ServiceNameStatus.VALID);
        return context;
    }

    @Override
    public String getName() {
        return "Create tenant service name";
    }
}
