/*
 * Declares one method, scheduleOnce, which takes nothing and returns nothing.
 */
package com.veldevel.ocp.ha.mc.scheduler;

public interface ReplicationTaskScheduler {

    void scheduleOnce();
}
