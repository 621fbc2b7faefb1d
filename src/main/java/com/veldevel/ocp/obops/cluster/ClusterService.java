/*
 * Answers whether any tenant recorded for a cluster in the metadata has a log backup in progress,
 * asking the live cluster through a tenant operator for each tenant's OB tenant id.
 */
package com.veldevel.ocp.obops.cluster;

import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.service.task.util.Beans;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClusterService {

    @Autowired
    private ClusterDaoManager clusterDaoManager;

    // a tenant of the cluster is backing up its log
    public boolean hasRunningBackupTasks(Long clusterId) {
        TenantOperator operator = Beans.userObOperatorFactory().tryGetObOperator(clusterId).tenant();
        // anyMatch stops at the first tenant with a running task; a cluster with no tenants gives
        // false.
        return clusterDaoManager.nullSafeGetCluster(clusterId).getTenants().stream()
                .anyMatch(tenant -> operator.getDoingLogBackupTask(tenant.getObTenantId()).isPresent());
    }
}
