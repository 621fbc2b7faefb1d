package com.veldevel.ocp.obops.tenant;

import com.veldevel.ocp.core.constant.ob.tenant.TenantRestoreStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.obops.cluster.helper.ClusterValidateUtils;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import jakarta.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class TenantStandbyService {

    @Resource
    private TenantDaoManager tenantDaoManager;

    @Lazy
    @Resource
    private McObClusterOperatorFactory mcObClusterOperatorFactory;

    // a standby of this OCP cluster whose log streams all restore normally
    public void verifyStandbyTenantLogSyncNormal(Long standbyTenantId) {
        ObTenantEntity standby = tenantDaoManager.nullSafeGetTenant(standbyTenantId);
        // The role check comes first, so a primary is rejected before OB is contacted.
        ExceptionUtils.illegalArgs(TenantRole.STANDBY == standby.getRole(), ErrorCodes.OB_STANDBY_TENANT_ROLE_INVALID,
                standby.getName(), standby.getRole());
        ObClusterEntity cluster = standby.getObCluster();
        // Older clusters are rejected before any OB query is made.
        ClusterValidateUtils.validateClusterVersionAfter(cluster, "4.2.0.0");
        // The per-log-stream statuses are folded into one status, and only NORMAL passes; the
        // operator is chosen by cluster name and OB cluster id.
        ExceptionUtils.require(TenantRestoreStatus.NORMAL == TenantRestoreStatus.fromObLsLogRestoreStatusList(
                mcObClusterOperatorFactory.createObOperator(cluster.getName(), cluster.getObClusterId()).tenant()
                        .getLogRestoreStatus(standby.getObTenantId())),
                ErrorCodes.OB_STANDBY_TENANT_RESTORE_STATUS_ABNORMAL, standby.getName());
    }
}
