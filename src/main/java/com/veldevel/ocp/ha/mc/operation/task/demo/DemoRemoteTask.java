/*
 * Asks a remote executor to run one named demo subtask and then judges the outcome.
 * buildRemoteCallRequest turns the caller id, the executor id and a task class name taken from the
 * context into an EXECUTE request holding a single template element. After the call, isSuccessful
 * logs the git info that came back in the task context and decides success only from the status
 * remoteCallSender reports for the call uuid. The after-hooks then either log that result or
 * throw.
 */
package com.veldevel.ocp.ha.mc.operation.task.demo;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.mc.operation.enums.RemoteCallRequestType;
import com.veldevel.ocp.core.mc.operation.enums.RemoteCallStatus;
import com.veldevel.ocp.core.mc.operation.enums.RemoteCallTaskType;
import com.veldevel.ocp.core.mc.operation.model.BuildTemplateMode;
import com.veldevel.ocp.core.mc.operation.model.RemoteCallTaskInfo;
import com.veldevel.ocp.core.mc.operation.model.RemoteCallTaskRequest;
import com.veldevel.ocp.core.mc.operation.model.TemplateElement;
import com.veldevel.ocp.core.mc.operation.model.TemplateElements;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.ha.mc.AbstractRemoteTask;

import java.util.Arrays;
import java.util.HashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DemoRemoteTask extends AbstractRemoteTask {

    @Override
    public RemoteCallTaskRequest buildRemoteCallRequest(Context context) {
        // If either id is absent or not a decimal number, Long.valueOf throws
        // NumberFormatException and no request is built.
        Long callerId = Long.valueOf(context.get(ContextKey.MC_OPERATION_REMOTE_CALL_CALLER_ID));
        Long executorId = Long.valueOf(context.get(ContextKey.MC_OPERATION_REMOTE_CALL_EXECUTOR_ID));
        // The remote side receives a fresh empty Context, so the task class name is the only value
        // from this context that travels with the request.
        return RemoteCallTaskRequest.builder()
                .callerId(callerId)
                .executorId(executorId)
                .requestType(RemoteCallRequestType.EXECUTE)
                .taskInfo(RemoteCallTaskInfo.builder()
                        .mode(BuildTemplateMode.MODE_TEMPLATE_ELEMENTS)
                        .templateElements(TemplateElements.builder()
                                .name("demo task")
                                .elements(Arrays.asList(
                                        TemplateElement.builder()
                                                .taskClassName(context.get(ContextKey.MC_OPERATION_DEMO_TASK_NAME))
                                                .build()))
                                .build())
                        .taskContext(new Context())
                        .build())
                .taskType(RemoteCallTaskType.TASK)
                .build();
    }

    @Override
    public boolean isSuccessful(String remoteCallUuid, Context controlContext, Context taskContext) {
        // The parsed map is only logged; the return value depends solely on the remote call
        // status.
        HashMap<String, Object> gitInfo =
                JsonUtils.fromJson(taskContext.get(ContextKey.MC_OPERATION_REMOTE_CALL_RESULT_JSON),
                        HashMap.class);
        log.info("gitInfo={}", gitInfo);
        RemoteCallStatus remoteCallStatus = remoteCallSender.getRemoteCallStatus(remoteCallUuid);
        log.info("remoteCallStatus={}", remoteCallStatus);
        return remoteCallStatus.isSuccessful();
    }

    @Override
    public void executeAfterSuccess(String remoteCallUuid, Context controlContext, Context taskContext) {
        HashMap<String, Object> gitInfo =
                JsonUtils.fromJson(taskContext.get(ContextKey.MC_OPERATION_REMOTE_CALL_RESULT_JSON),
                        HashMap.class);
        log.info("remote task result, gitInfo={}", gitInfo);
    }

    @Override
    public void executeAfterFailure(String remoteCallUuid, Context controlContext, Context taskContext) {
        log.info("failed!");
        // Throwing here turns a failed remote call into a failure of this task.
        throw new UnexpectedException();
    }

    @Override
    public String getName() {
        return "A remote task demo";
    }

    @Override
    public int getDefaultTimeout() {
        return 300;
    }
}
