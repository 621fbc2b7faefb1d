/*
 * Demo subtask whose run only logs success and returns the context unchanged; its timeout,
 * rollback, cancel and retry come from AbstractDemoTask.
 */
package com.veldevel.ocp.ha.mc.operation.task.demo;

import com.veldevel.ocp.core.task.common.Context;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SuccessfulDemoTask extends AbstractDemoTask {

    @Override
    public String getName() {
        return "Remote call successful demo task";
    }

    @Override
    public Context run(Context c) {
        log.info("Remote call successful!");
        return c;
    }
}
