package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.ObProxyClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObproxyClusterKey;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McConnectPropertiesBuilder;
import com.veldevel.ocp.ha.mc.McOdpPasswordOperatorFactory;
import com.veldevel.ocp.obops.cluster.model.ClusterInfo;
import com.veldevel.ocp.obops.cluster.util.ClusterModelMapper;
import com.veldevel.ocp.obproxyops.ObproxyOperationManager;
import com.veldevel.ocp.obproxyops.OdpPasswordOperator;
import com.veldevel.ocp.obsdk.accessor.ObAccessor;
import com.veldevel.ocp.obsdk.accessor.ObAccessors;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;
import com.veldevel.ocp.obsdk.exception.ConnectorInitFailedException;
import com.veldevel.ocp.service.task.business.AbstractTask;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Base of the OBProxy tasks. A proxy cluster, of whichever OCP cluster, is reached through that OCP cluster's
 * metadb and the proxy config of its servers; an OB cluster through its sys tenant.
 */
public abstract class AbstractObProxyTask extends AbstractTask {
    /**
     * The user proxies log in to OB with.
     */
    protected static final String PROXYRO = "proxyro";
    // the proxyro password a proxy logs in to OB with, and the former one it may still use during a change
    protected static final String PROXYRO_PASSWORD = "observer_sys_password";
    protected static final String FORMER_PROXYRO_PASSWORD = "observer_sys_password1";

    // the proxy cluster of a subtask split by MC_OBPROXY_CLUSTER_INFOS
    protected static ObproxyCluster obproxyCluster(Context c) {
        // The value is one JSON object, not the list: the split hands each subtask a single
        // element.
        return JsonUtils.fromJson(c.get(ContextKey.MC_OBPROXY_CLUSTER_INFOS), ObproxyCluster.class);
    }

    // the OB cluster of a subtask split by OB_CLUSTER_INFOS
    protected static ClusterInfo obCluster(Context c) {
        return JsonUtils.fromJson(c.get(ContextKey.OB_CLUSTER_INFOS), ClusterInfo.class);
    }

    // every OB cluster of OB_CLUSTER_INFOS (none when absent)
    protected static List<McObCluster> mcObClusters(Context c) {
        List<String> infos = c.getList(ContextKey.OB_CLUSTER_INFOS);
        return infos == null ? List.of() : infos.stream().map(json -> {
            ClusterInfo info = JsonUtils.fromJson(json, ClusterInfo.class);
            // Only name and id are filled in; the other fields of McObCluster stay unset.
            McObCluster cluster = new McObCluster();
            cluster.setObClusterName(info.getName());
            cluster.setObClusterId(info.getObClusterId());
            return cluster;
        }).collect(Collectors.toList());
    }

    // the proxy cluster of a subtask split by MC_OBPROXY_CLUSTER_KEYS, or MC_OBPROXY_CLUSTER_KEY
    protected static McObproxyClusterKey obproxyClusterKey(Context c) {
        // The split key wins when present, so a subtask sees its own key even if the single key is
        // also set.
        String key = c.get(ContextKey.MC_OBPROXY_CLUSTER_KEYS);
        return JsonUtils.fromJson(key != null ? key : c.get(ContextKey.MC_OBPROXY_CLUSTER_KEY),
                McObproxyClusterKey.class);
    }

    // the linked OB cluster names: CLUSTER_NAME, or CLUSTER_NAMES
    protected static List<String> obClusterNames(Context c) {
        String name = c.get(ContextKey.CLUSTER_NAME);
        // CLUSTER_NAME takes precedence. The list is returned as the context holds it, including
        // null when neither key is set.
        return name != null ? List.of(name) : c.getList(ContextKey.CLUSTER_NAMES);
    }

    protected static ObProxyClusterOperationManager manager(Long ocpClusterId) {
        return OcpMultiClusterOperationManagers.getObProxyClusterOperationManager(ocpClusterId);
    }

    protected static List<OdpPasswordOperator> operators(Long ocpClusterId, Long obproxyClusterId) {
        McOdpPasswordOperatorFactory factory = BeanUtils.getBean(McOdpPasswordOperatorFactory.class);
        // One operator per proxy server, built with the given OCP cluster's id. A proxy cluster
        // with no servers gives an empty list.
        return manager(ocpClusterId).listObProxyServers(obproxyClusterId).stream()
                .map(server -> factory.createOperator(ocpClusterId, server)).collect(Collectors.toList());
    }

    // sets the item on every server of the proxy cluster
    protected static void setProxyConfig(Long ocpClusterId, Long obproxyClusterId, String name, String value) {
        // If setting fails on one server, the loop stops: earlier servers keep the new value and
        // later ones do not.
        operators(ocpClusterId, obproxyClusterId).forEach(operator -> operator.setProxyConfig(name, value));
    }

    protected static void setProxyConfig(ObproxyCluster cluster, String name, String value) {
        setProxyConfig(cluster.getOcpClusterId(), cluster.getId(), name, value);
    }

    // logs in to the sys tenant of the OB cluster
    protected static ObAccessor sysAccessor(ClusterInfo cluster, String username, String password) {
        // Every rootserver of the cluster is offered as an address, with its SQL port.
        List<ObServerAddr> addrs = ClusterModelMapper.buildRootSeverList(cluster.getRootserverJson()).stream()
                .map(server -> new ObServerAddr(server.getSvrIp(), server.getSql_port())).collect(Collectors.toList());
        try {
            return ObAccessors.newObAccessor(BeanUtils.getBean(McConnectPropertiesBuilder.class)
                    .buildSysConnectProperties(cluster.getName(), username, addrs, password));
        } catch (ConnectorInitFailedException e) {
            // The cause is dropped; the error names only the cluster and user, never the password.
            throw new UnexpectedException(ErrorCodes.OB_CLUSTER_CONNECT_FAILED, cluster.getName(), username);
        }
    }

    // the password of a sys tenant user kept by that OCP cluster
    protected static String sysPassword(Long ocpClusterId, String obClusterName, String username) {
        // Fails with IAM_CREDENTIAL_REQUIRED, naming cluster, tenant and user, when that OCP
        // cluster keeps no password for the user.
        return OcpMultiClusterOperationManagers.getIamOperationManager(ocpClusterId)
                .acquireTenantPassword(obClusterName, "sys", username)
                .orElseThrow(() -> ExceptionUtils.newException(ErrorCodes.IAM_CREDENTIAL_REQUIRED, obClusterName,
                        "sys", username));
    }

    // the proxyro password of a linked OB cluster, kept by the OCP cluster managing it (this one if unknown)
    protected static String proxyroPassword(String obClusterName) {
        // When the name is found under several OCP clusters, the first one listed is used.
        Long ocpClusterId = BeanUtils.getBean(ObproxyOperationManager.class).listObClusters(obClusterName).stream()
                .findFirst().map(cluster -> cluster.getOcpCluster().getId())
                .orElse(BeanUtils.getBean(OcpClusterManager.class).getCurrentOcpClusterId());
        return sysPassword(ocpClusterId, obClusterName, PROXYRO);
    }
}
