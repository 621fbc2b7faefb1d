package com.veldevel.ocp.service.task.business;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

/**
 * Base of the task steps: rollback passes the context on, cancel does nothing.
 */
public abstract class AbstractTask implements Subtask {

    /**
     * Steps with changes to undo must override this, because by default rollback does nothing.
     */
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
