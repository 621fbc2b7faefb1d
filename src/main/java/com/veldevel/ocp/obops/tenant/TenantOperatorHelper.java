package com.veldevel.ocp.obops.tenant;

import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.obops.tenant.model.TenantInfo;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obops.tenant.param.CreateTenantParam;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TenantOperatorHelper {

    public Context buildCreateStandbyContext(Long clusterId, Long tenantId, CreateStandbyTenantParam param) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public ObTenantEntity saveStandbyTenantInfo(CreateStandbyTenantParam param, ObClusterEntity standbyCluster,
            ObTenantEntity primaryEntity) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public void checkCreateTenantArbitration(Long clusterId, String tenantName,
            List<CreateTenantParam.ZoneParam> zones) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public void checkCreateTenantParameters(TenantMode mode, List<CreateTenantParam.ParameterParam> parameters,
            String obFullVersion) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public void checkCreateTenantPrimaryZone(List<String> zoneNames, String primaryZone) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public void checkCreateTenantReplica(Long clusterId, String tenantName, List<CreateTenantParam.ZoneParam> zones,
            ObTenantEntity primaryEntity) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public void attachProtectionModeInfo(List<TenantInfo> tenants) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }

    public void attachStandbyLogRestoreInfo(List<TenantInfo> tenants) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }
}
