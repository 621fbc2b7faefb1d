// Stand-in for the OB SDK (OceanBase can't run here): log restore source of a standby tenant.
package com.veldevel.ocp.obsdk.accessor.standby.model;

import lombok.Data;

@Data
public class ObLogRestoreSource {
    // SERVICE or LOCATION
    private String type;
    private Long recoveryDelay;
    private LogRestoreSourceServiceValue serviceValue;
}
