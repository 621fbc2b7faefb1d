package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.mc.operation.configuration.RemoteCallConfig;
import com.veldevel.ocp.core.mc.operation.configuration.RemoteCallDependency;

public class RemoteCallEngine {
    private RemoteCallConfig config;
    private final RemoteCallDependency dependency;

    public RemoteCallEngine(RemoteCallDependency dependency) {
        this.dependency = dependency;
    }

    public RemoteCallEngine(RemoteCallConfig config, RemoteCallDependency dependency) {
        this(dependency);
        this.config = config;
    }

    public void startup() {
    }
}
