// Stand-in for the OB SDK (OceanBase can't run here): log backup destination of a tenant.
package com.veldevel.ocp.obsdk.accessor.database.model;

import lombok.Data;

@Data
public class BackupStorageInfo {
    // the archive dest, as LOG_ARCHIVE_DEST takes its LOCATION
    private String path;
}
