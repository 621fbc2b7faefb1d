/*
 * Declares OB cluster operations: multi-cluster membership queries, pre-checks that return
 * ObClusterPreCheckResult paired with actions that return a TaskInstance (switchover, failover,
 * disconnecting a standby), upgrades, and lookups of McObCluster records split between local and
 * remote OCP clusters.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.obops.common.model.ObClusterPreCheckResult;
import com.veldevel.ocp.obops.common.model.UpgradePath;
import com.veldevel.ocp.obops.common.param.DisconnectStandbyClusterParam;
import com.veldevel.ocp.obops.common.param.UpgradeObClusterBinaryParam;
import com.veldevel.ocp.obops.common.param.UpgradeObClusterParam;

import java.util.List;

public interface McObClusterOperationService {

    boolean isMultiCluster(Long standbyClusterId);

    boolean isPrimaryInOtherCluster(Long standbyClusterId);

    /**
     * Pairs with switchover below; the check reports through its result object, while the action
     * returns the started TaskInstance.
     */
    ObClusterPreCheckResult switchoverPreCheck(Long clusterId);

    UpgradePath getUpgradePath(Long clusterId, UpgradeObClusterParam param);

    TaskInstance upgradeCluster(Long clusterId, UpgradeObClusterParam param);

    /**
     * A second upgrade entry taking UpgradeObClusterBinaryParam; both upgrade forms return a
     * TaskInstance.
     */
    TaskInstance upgradeCluster(Long clusterId, UpgradeObClusterBinaryParam param);

    /**
     * Overloaded on String name and Long id, so a literal null argument is ambiguous at compile
     * time and must be cast to pick one.
     */
    boolean inMultiClusters(String obClusterName);

    boolean inMultiClusters(Long obClusterId);

    List<McObCluster> getLocalMcObClusters(Long clusterId);

    List<McObCluster> getRemoteMcObClusters(Long clusterId);

    McObCluster getPrimaryMcObCluster(Long clusterId);

    List<McObCluster> getStandbyMcObClusters(Long clusterId);

    /**
     * Both filters take an already fetched list, so a caller can split one result into its local
     * and remote parts without another lookup by id.
     */
    List<McObCluster> filterLocalMcObClusters(List<McObCluster> mcObClusters);

    List<McObCluster> filterRemoteMcObClusters(List<McObCluster> mcObClusters);

    List<McObCluster> getAllPrimaryStandbyMcObClustersWithId(Long clusterId);

    ObClusterEntity getObCluster(McObCluster mcObCluster);

    ObClusterPreCheckResult failoverPreCheck(Long clusterId);

    TaskInstance switchover(Long clusterId);

    TaskInstance failover(Long clusterId);

    ObClusterPreCheckResult disconnectStandbyClusterPreCheck(Long clusterId, DisconnectStandbyClusterParam param);

    TaskInstance disconnectStandbyCluster(Long clusterId, DisconnectStandbyClusterParam param);
}
