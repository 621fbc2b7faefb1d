package com.veldevel.ocp.obops.tenant;

import org.springframework.stereotype.Service;

@Service
public class TenantStandbyService {

    public void verifyStandbyTenantLogSyncNormal(Long standbyTenantId) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }
}
