/*
 * Builds OB operators for a cluster recorded in this OCP cluster. It loads the cluster entity and
 * turns its servers into SQL addresses. It then builds sys-tenant root connect properties with the
 * stored credentials and opens an operator over them.
 */
package com.veldevel.ocp.service.ob.obsdk.factory;

import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.ha.mc.operation.factory.McConnectPropertiesBuilderImpl;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.obsdk.connector.ConnectionMode;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;
import com.veldevel.ocp.obsdk.exception.ConnectorInitFailedException;
import com.veldevel.ocp.obsdk.operator.ObOperator;
import com.veldevel.ocp.obsdk.operator.ObOperators;
import com.veldevel.ocp.obsdk.operator.ResourceOperator;
import com.veldevel.ocp.service.credential.CredentialService;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Operators on an OB cluster of this OCP cluster: root of its sys tenant, with the stored password,
 * through its servers.
 */
@Component
public class SystemObOperatorFactory {

    @Autowired
    private ClusterDaoManager clusterDaoManager;
    @Autowired
    private CredentialService credentialService;

    public ResourceOperator createResourceOperator(Long obClusterId, ConnectionMode connectionMode) {
        // Goes through createObOperator, so the same lookup and connect-failure handling apply.
        return createObOperator(obClusterId).resource();
    }

    public ObOperator createObOperator(Long obClusterId) {
        // An unknown id fails here, before any connection is tried.
        ObClusterEntity cluster = clusterDaoManager.nullSafeGetCluster(obClusterId);
        // Every server's IP and SQL port becomes one address, and the builder is given
        // CredentialService to read the stored password.
        ConnectProperties connectProperties = new McConnectPropertiesBuilderImpl(credentialService)
            .buildSysConnectProperties(cluster.getName(), "root", cluster.getServers().stream()
                .map(server -> new ObServerAddr(server.getIp(), server.getSqlPort())).collect(Collectors.toList()));
        try {
            return ObOperators.newObOperator(connectProperties);
        } catch (ConnectorInitFailedException e) {
            throw new UnexpectedException(ErrorCodes.OB_CLUSTER_CONNECT_FAILED, cluster.getName(), "root");
        }
    }
}
