package com.veldevel.ocp.core.task.engine.constants;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ObOperationTaskType {
    MC_DISCONNECT_STANDBY_OB_CLUSTER("Disconnect standby OB cluster"),
    MC_FAILOVER_OB_CLUSTER("Failover OB cluster"),
    MC_SWITCHOVER_OB_CLUSTER("Switchover OB cluster"),
    SUBMIT_UPGRADE_OB_CLUSTER_DAG("Submit upgrade OB cluster tasks"),
    UPGRADE_OB_CLUSTER("Upgrade OB cluster");

    private final String taskName;
}
