package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import lombok.Data;

@Data
public class ObTenantOverview {
    private String name;
    private TenantRole role;
    private String serviceName;
    private ServiceNameStatus serviceNameStatus;
}
