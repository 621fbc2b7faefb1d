package com.veldevel.ocp.core.distributed.server;

import java.util.UUID;

import lombok.Getter;

import org.springframework.stereotype.Component;

// This server's identity, unique per started program (several may share a host).
@Getter
@Component
public class LocalServer {
    /**
     * A new random UUID on each start, so a restarted program gets a new identity.
     */
    private final String id = UUID.randomUUID().toString();
}
