/*
 * Whether log backups share the data storage or use their own.
 */
package com.veldevel.ocp.backup.enums;

public enum LogStorageMode {
    SAME_AS_DATA,
    INDEPENDENT
}
