package com.veldevel.ocp.obops.helper;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;

import org.springframework.stereotype.Component;

@Component
public class ServiceNameChecker {

    public void checkObVersionForServiceName(ObClusterEntity cluster) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }

    public void checkServiceNameNoConflict(ObTenantEntity tenant, String serviceName) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }
}
