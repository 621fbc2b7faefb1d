package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.mc.operation.enums.RemoteCallStatus;

public interface RemoteCallSender {

    RemoteCallStatus getRemoteCallStatus(String remoteCallUuid);
}
