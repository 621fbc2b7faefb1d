package com.veldevel.ocp.core.task.common;

public enum SplitMethod {
    SERIAL,
    PARALLEL
}
