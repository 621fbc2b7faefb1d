package com.veldevel.ocp.obops.arbitration;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ArbitrationOperationHandler {

    public List<ObTenantEntity> listDegradedTenants(Long arbitrationServiceId) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
