package com.veldevel.ocp.obops.tenant;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantOverview;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TenantDaoManager {

    public List<ObTenantOverview> listAllTenantOverview() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public ObTenantEntity nullSafeGetTenant(Long tenantId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public boolean isTenantNotExist(Long clusterId, String tenantName) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void updateStatus(Long tenantId, TenantStatus status) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }
}
