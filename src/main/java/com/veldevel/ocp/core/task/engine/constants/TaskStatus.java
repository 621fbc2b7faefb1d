package com.veldevel.ocp.core.task.engine.constants;

public enum TaskStatus {
    RUNNING,
    SUCCESSFUL,
    FAILED
}
