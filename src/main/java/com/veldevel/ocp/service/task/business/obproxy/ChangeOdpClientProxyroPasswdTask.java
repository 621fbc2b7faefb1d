/*
 * For each OB cluster id under UPDATE_PROXYRO_CLUSTER_IDS, finds the OBProxy servers linked to
 * that cluster by name and sets their observer_sys_password config to the new proxyro password.
 * The servers come from a direct query over servers, their proxy clusters and ob_link rows, each
 * row mapped to a server entity holding a minimal cluster. Every operator is built for the current
 * OCP cluster id.
 */
package com.veldevel.ocp.service.task.business.obproxy;

import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyServerEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.McOdpPasswordOperatorFactory;
import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class ChangeOdpClientProxyroPasswdTask extends AbstractObSwitchoverTask {

    // each OBProxy linked to the listed OB clusters logs in to them with the new proxyro password
    @Override
    public Context run(Context context) {
        // Read once and used for every operator below, whichever OCP cluster manages the proxy.
        Long ocpClusterId = BeanUtils.getBean(OcpClusterManager.class).getCurrentOcpClusterId();
        McOdpPasswordOperatorFactory factory = BeanUtils.getBean(McOdpPasswordOperatorFactory.class);
        for (String clusterId : context.getList(ContextKey.UPDATE_PROXYRO_CLUSTER_IDS)) {
            // The id is turned into the cluster's name because ob_link rows match on the name; a
            // server linked to two listed clusters is set twice with the same value.
            for (ObproxyServerEntity server : linkedServers(clusterDaoManager().nullSafeGetCluster(Long.valueOf(clusterId))
                    .getName())) {
                factory.createOperator(ocpClusterId, server).setProxyConfig("observer_sys_password",
                        context.get(ContextKey.OBPROXY_PROXYRO_PASSWORD));
            }
        }
        return context;
    }

    private static List<ObproxyServerEntity> linkedServers(String clusterName) {
        // Only ip, sql_port and the proxy cluster's id and name are selected, so every other field
        // of the returned entities stays unset.
        return BeanUtils.getBean(JdbcTemplate.class).query("SELECT s.ip, s.sql_port, c.id, c.name FROM obproxy_server s"
                + " JOIN obproxy_cluster c ON c.id = s.obproxy_cluster_id JOIN ob_link l ON l.obproxy_cluster_id = c.id"
                + " WHERE l.ob_cluster_name = ?", (rs, i) -> {
                    ObproxyClusterEntity cluster = new ObproxyClusterEntity();
                    cluster.setId(rs.getLong("id"));
                    cluster.setName(rs.getString("name"));
                    ObproxyServerEntity server = new ObproxyServerEntity();
                    server.setIp(rs.getString("ip"));
                    server.setSqlPort(rs.getInt("sql_port"));
                    server.setCluster(cluster);
                    return server;
                }, clusterName);
    }

    @Override
    public String getName() {
        return "Change ODP client proxyro passwd";
    }
}
