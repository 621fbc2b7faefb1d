/*
 * The two demo task kinds that startRemoteDemoTask accepts.
 */
package com.veldevel.ocp.ha.mc.constants;

public enum DemoTaskType {
    SIMPLE,
    SUCCESS
}
