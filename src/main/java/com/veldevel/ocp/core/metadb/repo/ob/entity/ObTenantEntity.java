package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
public class ObTenantEntity {
    private Long id;
    private Long obTenantId;
    private Long clusterId;
    private String name;
    private TenantMode mode;
    private TenantRole role;
    private TenantStatus status;
    private String locality;
    private String loadType;
    private Boolean locked;
    private String serviceName;
    private ServiceNameStatus serviceNameStatus;
    private String primaryZone;
    private Long dataDiskQuota;
    // The cluster lists its tenants: kept out of equals and toString.
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private ObClusterEntity obCluster;
}
