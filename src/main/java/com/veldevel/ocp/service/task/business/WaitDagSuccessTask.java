package com.veldevel.ocp.service.task.business;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

public class WaitDagSuccessTask implements Subtask {

    @Override
    public Context run(Context c) {
        throw new UnsupportedOperationException("Task engine");
    }

    @Override
    public Context rollback(Context c) {
        return c;
    }

    @Override
    public void cancel() {
    }

    @Override
    public String getName() {
        return "Wait dag success";
    }

    @Override
    public int getDefaultTimeout() {
        return 86400;
    }
}
