// Stand-in for the OB backup library: a running log backup task of a tenant.
package com.veldevel.backup.core.obsdk.model;

import lombok.Data;

@Data
public class ObLogBackupTask {
    // archived up to this SCN (ns)
    private Long checkpointScn;
}
