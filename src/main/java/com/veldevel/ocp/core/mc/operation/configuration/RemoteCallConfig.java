/*
 * Carries, through a Lombok builder, the metadb connection properties of a remote call's leader.
 */
package com.veldevel.ocp.core.mc.operation.configuration;

import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RemoteCallConfig {
    private OcpMetadbConnectProperties leaderConnectProperties;
}
