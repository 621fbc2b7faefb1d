package com.veldevel.ocp.obproxyops;

/**
 * The proxy config items of one OBProxy, e.g. observer_sys_password (the proxyro password it logs
 * in to OB with).
 */
public interface OdpPasswordOperator {

    /**
     * The value of one config item, by name.
     */
    String getProxyConfig(String name);

    void setProxyConfig(String name, String value);
}
