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

    // the standby takes the new name; its primary then drops it with removeStandbyCluster
    void disconnectStandbyCluster(String clusterName, Long obClusterId, String newClusterName);

    // on the primary: its standbys then follow the cluster that switches to primary
    void switchoverToStandby();

    void switchoverToPrimary();

    // on a standby whose primary is lost
    void failoverToPrimary();

    // on the primary: that cluster is no longer one of its standbys
    void removeStandbyCluster(Long obClusterId);

    void setParameter(String name, String value);

    // null when not set
    String getParameter(String name);
}
