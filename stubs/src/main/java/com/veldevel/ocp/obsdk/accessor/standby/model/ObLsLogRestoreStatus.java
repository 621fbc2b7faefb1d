// Stand-in for the OB SDK (OceanBase can't run here): log restore status of one log stream.
package com.veldevel.ocp.obsdk.accessor.standby.model;

import lombok.Data;

@Data
public class ObLsLogRestoreStatus {
    private String syncStatus;
}
