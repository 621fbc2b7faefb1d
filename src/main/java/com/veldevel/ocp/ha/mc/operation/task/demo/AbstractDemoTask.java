/*
 * Supplies shared defaults for the demo subtasks: a 60-second timeout, and rollback, cancel and
 * retry methods that only log and return the given context unchanged, leaving getName and run to
 * subclasses.
 */
package com.veldevel.ocp.ha.mc.operation.task.demo;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractDemoTask implements Subtask {

    @Override
    public int getDefaultTimeout() {
        return 60;
    }

    @Override
    public Context rollback(Context c) {
        log.info("execute rollback.");
        return c;
    }

    @Override
    public void cancel() {
        log.info("execute cancel.");
    }

    public Context retry(Context c) {
        log.info("Remote call successfully after retry again!");
        return c;
    }
}
