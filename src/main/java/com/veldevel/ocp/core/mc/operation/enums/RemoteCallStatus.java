package com.veldevel.ocp.core.mc.operation.enums;

public enum RemoteCallStatus {
    SUCCESSFUL, FAILED;

    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }
}
