/*
 * A remote call request with the caller and executor ids, the request and task kinds, and the task
 * to run.
 */
package com.veldevel.ocp.core.mc.operation.model;

import com.veldevel.ocp.core.mc.operation.enums.RemoteCallRequestType;
import com.veldevel.ocp.core.mc.operation.enums.RemoteCallTaskType;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RemoteCallTaskRequest {
    private Long callerId;
    private Long executorId;
    private RemoteCallRequestType requestType;
    private RemoteCallTaskType taskType;
    private RemoteCallTaskInfo taskInfo;
}
