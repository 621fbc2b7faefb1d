/*
 * Demo subtask whose run always logs an error and throws UnexpectedException, so any call that
 * runs it fails; its timeout and other hooks come from AbstractDemoTask.
 */
package com.veldevel.ocp.ha.mc.operation.task.demo;

import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.task.common.Context;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FailedDemoTask extends AbstractDemoTask {

    @Override
    public String getName() {
        return "Remote call failed demo task";
    }

    @Override
    public Context run(Context c) {
        log.error("Remote call failed!");
        throw new UnexpectedException();
    }
}
