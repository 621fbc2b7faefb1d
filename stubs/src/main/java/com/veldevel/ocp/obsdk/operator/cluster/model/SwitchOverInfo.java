// Stand-in for the OB SDK (OceanBase can't run here): switchover status of a cluster.
package com.veldevel.ocp.obsdk.operator.cluster.model;

import com.veldevel.ocp.obsdk.enums.SwitchOverStatus;

import lombok.Data;

@Data
public class SwitchOverInfo {
    private SwitchOverStatus status;
    private String switchoverInfo;
}
