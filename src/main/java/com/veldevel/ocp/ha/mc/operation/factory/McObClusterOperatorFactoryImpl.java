/*
 * Creates connectors and operators for database clusters. Most paths find the cluster record by
 * name and cluster id through the leader-preferring cluster manager. They parse its root-server
 * JSON into SQL address and port pairs, then ask the connect-properties builder for sys-tenant
 * properties for a chosen user. A ConnectorInitFailedException is logged and rethrown as an
 * UnexpectedException with the cluster-connect-failed code, the cluster name and the username. One
 * overload skips the cluster lookup and builds its properties from the sys tenant's metadata
 * instead.
 */
package com.veldevel.ocp.ha.mc.operation.factory;

import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.model.ob.RootServer;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McConnectPropertiesBuilder;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.obops.cluster.util.ClusterModelMapper;
import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.obsdk.connector.ObConnector;
import com.veldevel.ocp.obsdk.connector.ObConnectors;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;
import com.veldevel.ocp.obsdk.exception.ConnectorInitFailedException;
import com.veldevel.ocp.obsdk.operator.ObOperator;
import com.veldevel.ocp.obsdk.operator.ObOperators;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class McObClusterOperatorFactoryImpl implements McObClusterOperatorFactory {

    private final OcpClusterManager ocpClusterManager;
    private final McConnectPropertiesBuilder mcConnectPropertiesBuilder;

    public McObClusterOperatorFactoryImpl(OcpClusterManager ocpClusterManager,
        McConnectPropertiesBuilder mcConnectPropertiesBuilder) {
        this.ocpClusterManager = ocpClusterManager;
        this.mcConnectPropertiesBuilder = mcConnectPropertiesBuilder;
    }

    /**
     * Returns a raw connector, not an operator, always as the root user. Errors from the lookup or
     * the builder propagate unchanged, because they happen before the try block.
     */
    public ObConnector tryGetObConnector(String clusterName, Long obClusterId) {
        ConnectProperties connectProperties = buildConnectProperties(clusterName, obClusterId);

        try {
            return ObConnectors.getObConnector(connectProperties);
        } catch (ConnectorInitFailedException e) {
            // Only the exception message is logged. The stack trace is not.
            log.error("[McObClusterOperatorFactoryImpl] get ob connector failed, error message:{}", e.getMessage());
            throw new UnexpectedException(ErrorCodes.OB_CLUSTER_CONNECT_FAILED,
                connectProperties.getClusterName(), connectProperties.getUsername());
        }
    }

    private ConnectProperties buildConnectProperties(String clusterName, Long obClusterId) {
        McObCluster mcObCluster = getOcpObClusterInfo(clusterName, obClusterId);
        List<ObServerAddr> obServerAddrList = parseObServerList(mcObCluster.getRootserverJson());
        // The password for root comes from the credential service, through the builder.
        return mcConnectPropertiesBuilder.buildSysConnectProperties(clusterName, "root", obServerAddrList);
    }

    @Override
    public ObOperator createObOperator(String clusterName, Long obClusterId) {
        // use root user by default
        return createObOperator(clusterName, obClusterId, "root");
    }

    public ObOperator createSystemObOperator(String clusterName, Long obClusterId) {
        // use ocp_monitor user
        return createObOperator(clusterName, obClusterId, "ocp_monitor");
    }

    /**
     * Each call resolves the cluster and parses its root-server list again, so nothing is cached
     * between calls.
     */
    public ObOperator createObOperator(String clusterName, Long obClusterId, String dbUser) {
        McObCluster mcObCluster = getOcpObClusterInfo(clusterName, obClusterId);
        List<ObServerAddr> obServerAddrList = parseObServerList(mcObCluster.getRootserverJson());
        ConnectProperties connectProperties = mcConnectPropertiesBuilder.buildSysConnectProperties(clusterName,
            dbUser, obServerAddrList);
        try {
            return ObOperators.newObOperator(connectProperties);
        } catch (ConnectorInitFailedException e) {
            log.error("[McObClusterOperatorFactoryImpl] create operator failed, error message:{}", e.getMessage());
            throw new UnexpectedException(ErrorCodes.OB_CLUSTER_CONNECT_FAILED,
                connectProperties.getClusterName(), connectProperties.getUsername());
        }
    }

    /**
     * Does no cluster lookup and never touches the credential store. The caller supplies the
     * addresses and the password.
     */
    public ObOperator createObOperator(String clusterName, List<ObServerAddr> obServerAddrList, String dbUser,
        String password) {
        ConnectProperties connectProperties = mcConnectPropertiesBuilder.buildSysConnectProperties(clusterName, dbUser,
            obServerAddrList, password);
        try {
            return ObOperators.newObOperator(connectProperties);
        } catch (ConnectorInitFailedException e) {
            log.error("[McObClusterOperatorFactoryImpl] create operator failed, error message:{}", e.getMessage());
            throw new UnexpectedException(ErrorCodes.OB_CLUSTER_CONNECT_FAILED,
                connectProperties.getClusterName(), connectProperties.getUsername());
        }
    }

    @Override
    public ObOperator createObOperator(String clusterName) {
        // Properties come from the sys tenant's metadata, so the user is the mode's super user and
        // the password comes from the IAM store. A missing credential fails inside the builder,
        // before the try block.
        ConnectProperties connectProperties = mcConnectPropertiesBuilder.buildTenantConnectProperties(clusterName, "sys");
        try {
            return ObOperators.newObOperator(connectProperties);
        } catch (ConnectorInitFailedException e) {
            log.error("[McObClusterOperatorFactoryImpl] create operator failed, error message:{}", e.getMessage());
            throw new UnexpectedException(ErrorCodes.OB_CLUSTER_CONNECT_FAILED,
                connectProperties.getClusterName(), connectProperties.getUsername());
        }
    }

    /**
     * Each root server maps to its IP and SQL port, and the input order is kept. An empty
     * root-server list gives an empty address list.
     */
    private List<ObServerAddr> parseObServerList(String rootServerJson) {
        List<RootServer> rootServers = ClusterModelMapper.buildRootSeverList(rootServerJson);
        return rootServers.stream()
            .map(rootServer -> ObServerAddr.builder()
                .address(rootServer.getSvrIp())
                .port(rootServer.getSql_port()).build())
            .collect(Collectors.toList());
    }

    public McObCluster getOcpObClusterInfo(String clusterName, Long obClusterId) {
        McObClusterOperationManager obClusterOperationManager = OcpMultiClusterOperationManagers
            .getMcObClusterOperationManagerPreferLeader();
        McObCluster mcObCluster = obClusterOperationManager.getMcObClusterByNameAndObClusterId(clusterName, obClusterId);
        // Throws a not-found error naming both the cluster name and the cluster id when no record
        // matches.
        ExceptionUtils.notFound(mcObCluster != null, ErrorCodes.COMMON_NOT_FOUND,
            McObCluster.class, Arrays.asList(clusterName, obClusterId));
        return mcObCluster;
    }
}
