/*
 * run compares the executor id stored in the context with this OCP cluster's id from the
 * OcpClusterManager bean. On a match it calls localTask().run directly. Otherwise the parent's run
 * sends buildRemoteCallRequest, waits up to getDefaultTimeout seconds, and judges the call through
 * isSuccessful. After that it calls executeAfterSuccess, which does nothing, or
 * executeAfterFailure, which throws.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.enums.RemoteCallRequestType;
import com.veldevel.ocp.core.mc.operation.enums.RemoteCallTaskType;
import com.veldevel.ocp.core.mc.operation.model.BuildTemplateMode;
import com.veldevel.ocp.core.mc.operation.model.RemoteCallTaskInfo;
import com.veldevel.ocp.core.mc.operation.model.RemoteCallTaskRequest;
import com.veldevel.ocp.core.mc.operation.model.TemplateElement;
import com.veldevel.ocp.core.mc.operation.model.TemplateElements;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.BeanUtils;

import java.util.List;

/**
 * Runs its local twin (a Subtask with a no-arg constructor) with this task's context on the OCP
 * cluster of executorId: in place when that is this OCP cluster, else through a remote call; a failed
 * call fails this task.
 */
public abstract class AbstractRemoteSenderTask extends AbstractRemoteTask {

    /**
     * Called by run and by buildRemoteCallRequest; on the remote path only the returned object's
     * class name goes into the request, so none of its fields travel with it.
     */
    protected abstract Subtask localTask();

    protected Long executorId(Context context) {
        // The stored value is parsed with Long.valueOf, so a value that is not a number fails with
        // NumberFormatException before any routing happens.
        return Long.valueOf(context.get(ContextKey.MC_OPERATION_REMOTE_CALL_EXECUTOR_ID));
    }

    @Override
    public Context run(Context context) {
        // Long.equals compares values, so large ids outside the small-value cache still match; the
        // current cluster id is looked up afresh on each run.
        if (executorId(context).equals(currentOcpClusterId())) {
            // The local path bypasses the remote-call sender entirely, so no uuid, wait or status
            // check happens, and the caller gets whatever context the local task returns.
            return localTask().run(context);
        }
        return super.run(context);
    }

    @Override
    public RemoteCallTaskRequest buildRemoteCallRequest(Context context) {
        // The template holds exactly one element, naming the local task's class; the template
        // itself is named after this task via getName().
        TemplateElement element = TemplateElement.builder().taskClassName(localTask().getClass().getName()).build();
        // callerId is this OCP cluster and executorId the target taken from the context; the task
        // context goes along through context.copy().
        return RemoteCallTaskRequest.builder()
                .callerId(currentOcpClusterId())
                .executorId(executorId(context))
                .requestType(RemoteCallRequestType.EXECUTE)
                .taskType(RemoteCallTaskType.TASK)
                .taskInfo(RemoteCallTaskInfo.builder()
                        .mode(BuildTemplateMode.MODE_TEMPLATE_ELEMENTS)
                        .templateElements(TemplateElements.builder().name(getName()).elements(List.of(element)).build())
                        .taskContext(context.copy())
                        .build())
                .build();
    }

    @Override
    public boolean isSuccessful(String remoteCallUuid, Context controlContext, Context taskContext) {
        // Success depends only on the status the sender reports for the uuid; both contexts passed
        // in are ignored.
        return remoteCallSender.getRemoteCallStatus(remoteCallUuid).isSuccessful();
    }

    /**
     * Empty because the parent's run copies any result JSON into the context after this returns.
     */
    @Override
    public void executeAfterSuccess(String remoteCallUuid, Context controlContext, Context taskContext) {
    }

    @Override
    public void executeAfterFailure(String remoteCallUuid, Context controlContext, Context taskContext) {
        // Because this throws, the parent's run never reaches its result-JSON copy; the message
        // carries the uuid and a status read again from the sender.
        throw new UnexpectedException(ErrorCodes.COMMON_UNEXPECTED, getName(), "remote call " + remoteCallUuid
                + " " + remoteCallSender.getRemoteCallStatus(remoteCallUuid));
    }

    @Override
    public int getDefaultTimeout() {
        // Seconds handed to waitForEnd, so each remote call is given ten minutes.
        return 600;
    }

    private static Long currentOcpClusterId() {
        // Looked up through BeanUtils on every call rather than held in a field, which lets this
        // static helper serve both run and buildRemoteCallRequest.
        return BeanUtils.getBean(OcpClusterManager.class).getCurrentOcpClusterId();
    }
}
