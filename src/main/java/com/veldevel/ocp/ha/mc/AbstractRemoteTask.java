package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.mc.operation.model.RemoteCallTaskRequest;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

/**
 * Runs the request it builds on another OCP cluster and, once that call ends, hands the result to
 * isSuccessful and then executeAfterSuccess or executeAfterFailure.
 */
public abstract class AbstractRemoteTask implements Subtask {

    protected RemoteCallSender remoteCallSender;

    public abstract RemoteCallTaskRequest buildRemoteCallRequest(Context context);

    public abstract boolean isSuccessful(String remoteCallUuid, Context controlContext, Context taskContext);

    public abstract void executeAfterSuccess(String remoteCallUuid, Context controlContext, Context taskContext);

    public abstract void executeAfterFailure(String remoteCallUuid, Context controlContext, Context taskContext);

    @Override
    public Context run(Context context) {
        throw new UnsupportedOperationException("Remote calls");
    }

    @Override
    public Context rollback(Context context) {
        return context;
    }

    @Override
    public void cancel() {}
}
