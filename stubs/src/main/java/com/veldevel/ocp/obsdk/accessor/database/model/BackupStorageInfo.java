// Stand-in for the OB SDK (OceanBase can't run here): log backup destination of a tenant.
package com.veldevel.ocp.obsdk.accessor.database.model;

public class BackupStorageInfo {
}
