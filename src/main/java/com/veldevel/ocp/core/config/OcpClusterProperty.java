/*
 * Exposes whether multi-cluster mode is on, read from ocp.multi-cluster.enabled and false when
 * unset.
 */
package com.veldevel.ocp.core.config;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Getter
@Component
public class OcpClusterProperty {

    @Value("${ocp.multi-cluster.enabled:false}")
    private boolean multiClusterModeEnabled;
}
