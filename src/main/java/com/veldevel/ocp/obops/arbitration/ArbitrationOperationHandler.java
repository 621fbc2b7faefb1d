package com.veldevel.ocp.obops.arbitration;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Every call throws, whatever the id, null included.
 */
@Service
public class ArbitrationOperationHandler {

    public List<ObTenantEntity> listDegradedTenants(Long arbitrationServiceId) {
        // clusters here carry no arbitration service (ObClusterEntity.getArbitrationService() is null), so no caller reaches this
        throw new UnsupportedOperationException("no arbitration service in this program");
    }
}
