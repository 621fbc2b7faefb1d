/*
 * Polls the task engine once a second until the task instance named in the context leaves RUNNING,
 * then fails the step unless that task ended SUCCESSFUL.
 */
package com.veldevel.ocp.service.task.business;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;

import java.util.concurrent.TimeUnit;

/**
 * Waits until the task whose id the previous step put under SUB_TASK_INSTANCE_ID has ended;
 * fails when it failed.
 */
public class WaitDagSuccessTask extends AbstractTask {

    @Override
    public Context run(Context c) {
        // Long.valueOf throws NumberFormatException when the stored id is not a whole number.
        Long taskId = Long.valueOf(c.get(ContextKey.SUB_TASK_INSTANCE_ID));
        TaskInstanceManager manager = BeanUtils.getBean(TaskInstanceManager.class);
        TaskStatus status;
        // The status is read again on each pass; any status but RUNNING ends the loop and is
        // judged below.
        while ((status = manager.getTaskInstance(taskId).getStatus()) == TaskStatus.RUNNING) {
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before throwing, so callers further up can still
                // see the interruption.
                Thread.currentThread().interrupt();
                throw ExceptionUtils.newException(ErrorCodes.COMMON_UNEXPECTED, "wait task interrupted", taskId);
            }
        }
        // Any final status other than SUCCESSFUL raises COMMON_UNEXPECTED carrying the task id.
        ExceptionUtils.unExpected(status == TaskStatus.SUCCESSFUL, ErrorCodes.COMMON_UNEXPECTED, "task failed",
                taskId);
        return c;
    }

    @Override
    public String getName() {
        return "Wait dag success";
    }

    @Override
    public int getDefaultTimeout() {
        // Far above the base default of 600, since this step lasts as long as the task it waits
        // on.
        return 86400;
    }
}
