package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.mc.operation.enums.RemoteCallStatus;
import com.veldevel.ocp.core.mc.operation.model.RemoteCallTaskRequest;
import com.veldevel.ocp.core.task.common.Context;

public interface RemoteCallSender {

    /**
     * Stores the call in the leader's metadb for its executor; returns its uuid.
     */
    String send(RemoteCallTaskRequest request);

    /**
     * Read after waitForEnd to decide whether the call succeeded.
     */
    RemoteCallStatus getRemoteCallStatus(String remoteCallUuid);

    /**
     * Waits until the call has ended or the timeout has passed; returns the executor's final context
     * (empty while it has none).
     */
    Context waitForEnd(String remoteCallUuid, int timeoutSeconds);
}
