package com.veldevel.ocp.service.task.business;

import com.veldevel.ocp.core.task.common.Context;

/**
 * A join point: does nothing and passes the context on.
 */
public class StartNode extends AbstractTask {

    @Override
    public Context run(Context c) {
        return c;
    }

    @Override
    public String getName() {
        return "Start";
    }

    /**
     * A step that does nothing gets a shorter timeout than the base 600.
     */
    @Override
    public int getDefaultTimeout() {
        return 60;
    }
}
