/*
 * Kinds of task a remote call carries; only TASK exists.
 */
package com.veldevel.ocp.core.mc.operation.enums;

public enum RemoteCallTaskType {
    TASK
}
