// Stand-in for the OB SDK (OceanBase can't run here): service value of a network log restore source.
package com.veldevel.ocp.obsdk.accessor.standby.model;

import lombok.Data;

@Data
public class LogRestoreSourceServiceValue {
    private String username;
}
