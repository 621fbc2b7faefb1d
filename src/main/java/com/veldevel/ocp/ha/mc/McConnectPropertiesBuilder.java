/*
 * Declares ways to build ConnectProperties. The two sys variants take a cluster name, a username
 * and a server address list, one of them with an explicit password. The five tenant variants are
 * keyed by cluster name or OCP cluster id, plus a tenant name or id, and two of them take explicit
 * credentials.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;

import java.util.List;

public interface McConnectPropertiesBuilder {

    ConnectProperties buildSysConnectProperties(String clusterName, String username,
            List<ObServerAddr> obServerAddrList);

    ConnectProperties buildSysConnectProperties(String clusterName, String username,
            List<ObServerAddr> obServerAddrList, String password);

    /**
     * The String-name and Long-id overloads cannot be called with a bare null tenant argument;
     * Java reports the call as ambiguous unless it is cast.
     */
    ConnectProperties buildTenantConnectProperties(String clusterName, String tenantName);

    ConnectProperties buildTenantConnectProperties(String clusterName, Long tenantId);

    ConnectProperties buildTenantConnectProperties(Long ocpClusterId, Long tenantId);

    ConnectProperties buildTenantConnectProperties(String clusterName, Long tenantId, String username,
            String password);

    ConnectProperties buildTenantConnectProperties(Long ocpClusterId, Long tenantId, String username,
            String password);
}
