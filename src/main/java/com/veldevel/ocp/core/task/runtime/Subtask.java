package com.veldevel.ocp.core.task.runtime;

import com.veldevel.ocp.core.task.common.Context;

public interface Subtask {

    Context run(Context context);

    Context rollback(Context context);

    void cancel();

    String getName();

    int getDefaultTimeout();
}
