package com.veldevel.ocp.core.mc.connection;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class OcpMetadbConnectTemplate {
    private final OcpMetadbConnectProperties properties;
}
