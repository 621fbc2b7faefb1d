/*
 * Lifecycle states of a remote call; only SUCCESSFUL and FAILED count as ended.
 */
package com.veldevel.ocp.core.mc.operation.enums;

public enum RemoteCallStatus {
    PENDING, RUNNING, SUCCESSFUL, FAILED;

    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }

    public boolean isEnded() {
        return this == SUCCESSFUL || this == FAILED;
    }
}
