// Stand-in for the OB backup library: backup mode of a tenant.
package com.veldevel.backup.core.enums;

public enum BackupMode {
    PHYSICAL_BACKUP
}
