/*
 * Declares membership and role changes for this OCP cluster: register and leave, failover and
 * switchover, and deleting another OCP cluster. Leave, failover, switchover and delete each have a
 * pre-check returning OcpOperationPreCheckResult. It also locks and unlocks lists of OB clusters
 * and tenants, and starts demo tasks on a target OCP cluster.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.common.OcpClusterView;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.ha.mc.constants.DemoTaskType;
import com.veldevel.ocp.ha.mc.model.CurrentOcpClusterView;
import com.veldevel.ocp.ha.mc.model.OcpOperationPreCheckResult;
import com.veldevel.ocp.ha.mc.model.RegisterOcpClusterParam;

import java.util.List;

public interface OcpMultiClusterService {

    void register(RegisterOcpClusterParam param);

    void leave();

    CurrentOcpClusterView getCurrentOcpCluster();

    List<OcpClusterView> listAllOcpClusters();

    void lockObClusters(List<McObCluster> mcObClusters);

    void unlockObClusters(List<McObCluster> mcObClusters);

    void lockObTenants(List<McObTenant> mcObTenants);

    void unlockObTenants(List<McObTenant> mcObTenants);

    TaskInstance failover();

    TaskInstance switchover();

    void delete(Long ocpClusterId);

    OcpOperationPreCheckResult leavePreCheck();

    OcpOperationPreCheckResult failoverPreCheck();

    OcpOperationPreCheckResult switchoverPreCheck();

    /**
     * Takes a primitive long, unlike delete(Long), so a null id unboxed into it throws
     * NullPointerException.
     */
    OcpOperationPreCheckResult deletePreCheck(long ocpClusterId);

    TaskInstance startRemoteDemoTask(Long targetOcpClusterId, DemoTaskType demoTaskType);
}
