/*
 * Holds a url, username and password and turns them into OcpMetadbConnectProperties, passed in
 * that same argument order.
 */
package com.veldevel.ocp.ha.mc.model;

import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;

import lombok.Data;

/**
 * The leader's metadb to register with.
 */
@Data
public class RegisterOcpClusterParam {

    private String url;
    private String username;
    private String password;

    public OcpMetadbConnectProperties toConnectProperties() {
        return new OcpMetadbConnectProperties(url, username, password);
    }
}
