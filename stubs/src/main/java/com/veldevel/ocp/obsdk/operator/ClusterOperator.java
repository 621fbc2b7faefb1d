// Stand-in for the OB SDK (OceanBase can't run here): cluster-level operations.
package com.veldevel.ocp.obsdk.operator;

import com.veldevel.ocp.obsdk.operator.cluster.model.ObCluster;
import com.veldevel.ocp.obsdk.operator.cluster.model.ObServer;
import com.veldevel.ocp.obsdk.operator.cluster.model.ObStandbyStatus;
import com.veldevel.ocp.obsdk.operator.cluster.model.SwitchOverInfo;

import java.util.List;

public interface ClusterOperator {
    ObCluster getCluster();

    String getEditionName();

    String getObVersion();

    SwitchOverInfo getSwitchOverInfo();

    List<ObServer> listServers();

    List<ObStandbyStatus> listObStandbyStatus();

    void verifyDisconnectStandbyCluster(String clusterName, Long obClusterId, String newClusterName);
}
