// Stand-in for the OB SDK (OceanBase can't run here): new log restore source of a standby tenant.
package com.veldevel.ocp.obsdk.accessor.standby.model;

import java.util.List;

import lombok.Data;

// SERVICE (the primary's access points, as username@primaryTenantName) when logBackupStorage is null, else LOCATION
@Data
public class ChangeLogRestoreSourceInput {
    private String primaryTenantName;
    private String username;
    private String password;
    private List<ObAccessPoint> accessPoints;
    private String logBackupStorage;
    private Long recoveryDelaySeconds;
}
