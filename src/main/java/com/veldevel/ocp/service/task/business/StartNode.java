package com.veldevel.ocp.service.task.business;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

/**
 * A join point: does nothing and passes the context on.
 */
public class StartNode implements Subtask {

    @Override
    public Context run(Context c) {
        return c;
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
        return "Start";
    }

    @Override
    public int getDefaultTimeout() {
        return 60;
    }
}
