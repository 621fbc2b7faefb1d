/*
 * run fetches the RemoteCallSender bean and sends the request from buildRemoteCallRequest. It then
 * blocks in waitForEnd for getDefaultTimeout seconds and lets the subclass judge the result and
 * react. Finally it copies back the result JSON. Rollback returns the context unchanged and cancel
 * does nothing, so every subclass hook runs inside one run call.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.mc.operation.model.RemoteCallTaskRequest;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.BeanUtils;

/**
 * Runs the request it builds on another OCP cluster and, once that call ends, hands the result to
 * isSuccessful and then executeAfterSuccess or executeAfterFailure. The remote result JSON comes back in
 * this task's context.
 */
public abstract class AbstractRemoteTask implements Subtask {

    /**
     * Assigned at the start of each run, so subclass hooks can use it only during run; it stays
     * null until the first run.
     */
    protected RemoteCallSender remoteCallSender;

    public abstract RemoteCallTaskRequest buildRemoteCallRequest(Context context);

    public abstract boolean isSuccessful(String remoteCallUuid, Context controlContext, Context taskContext);

    public abstract void executeAfterSuccess(String remoteCallUuid, Context controlContext, Context taskContext);

    public abstract void executeAfterFailure(String remoteCallUuid, Context controlContext, Context taskContext);

    @Override
    public Context run(Context context) {
        remoteCallSender = BeanUtils.getBean(RemoteCallSender.class);
        String remoteCallUuid = remoteCallSender.send(buildRemoteCallRequest(context));
        // Returns when the call ends or the timeout passes, so a timed-out call still goes on to
        // isSuccessful, possibly with an empty context.
        Context taskContext = remoteCallSender.waitForEnd(remoteCallUuid, getDefaultTimeout());
        if (isSuccessful(remoteCallUuid, context, taskContext)) {
            executeAfterSuccess(remoteCallUuid, context, taskContext);
        } else {
            executeAfterFailure(remoteCallUuid, context, taskContext);
        }
        // Reached only if the chosen hook did not throw; when the remote context lacks the key,
        // any result JSON already in this context is left as it was.
        if (taskContext.contains(ContextKey.MC_OPERATION_REMOTE_CALL_RESULT_JSON)) {
            context.put(ContextKey.MC_OPERATION_REMOTE_CALL_RESULT_JSON,
                    taskContext.get(ContextKey.MC_OPERATION_REMOTE_CALL_RESULT_JSON));
        }
        return context;
    }

    @Override
    public Context rollback(Context context) {
        // Nothing is undone here, neither locally nor on the remote OCP cluster.
        return context;
    }

    @Override
    public void cancel() {}
}
