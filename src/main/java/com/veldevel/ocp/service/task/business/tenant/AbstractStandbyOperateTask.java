package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

public abstract class AbstractStandbyOperateTask implements Subtask {

    @Override
    public Context run(Context c) {
        throw new UnsupportedOperationException("Standby tenant operations");
    }

    @Override
    public Context rollback(Context c) {
        return c;
    }

    @Override
    public void cancel() {
    }

    @Override
    public int getDefaultTimeout() {
        return 600;
    }
}
