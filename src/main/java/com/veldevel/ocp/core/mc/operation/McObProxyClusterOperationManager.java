/*
 * Plain SQL over the mc_obproxy_cluster and mc_ob_link tables of one OCP cluster's metadb, through
 * the OcpMetadbConnectTemplate passed in. An OBProxy cluster is identified by its owning OCP
 * cluster and its OBProxy cluster id, and each link ties one such proxy to an OB cluster name.
 * Saves use REPLACE, so saving an existing key overwrites that row.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectTemplate;
import com.veldevel.ocp.core.mc.operation.model.McObProxyCluster;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;

/**
 * The mc_obproxy_cluster rows of one OCP cluster's metadb and the mc_ob_link rows linking them to OB clusters.
 */
@RequiredArgsConstructor
public class McObProxyClusterOperationManager {
    private static final RowMapper<McObProxyCluster> MAPPER = new BeanPropertyRowMapper<>(McObProxyCluster.class);

    private final OcpMetadbConnectTemplate template;

    public List<McObProxyCluster> listMcObProxyClusters(Long ocpClusterId) {
        // Returns only the proxies owned by the given OCP cluster.
        return template.query("SELECT * FROM mc_obproxy_cluster WHERE ocp_cluster_id = ?", MAPPER, ocpClusterId);
    }

    public List<McObProxyCluster> listMcObProxyClusterByObClusterName(String obClusterName) {
        // Joins on both the owning OCP cluster id and the proxy id, so a link only ever matches a
        // proxy of its own OCP cluster. Proxies linked to the name under any OCP cluster are
        // returned.
        return template.query("SELECT c.* FROM mc_obproxy_cluster c JOIN mc_ob_link l ON l.ocp_cluster_id ="
                + " c.ocp_cluster_id AND l.obproxy_cluster_id = c.obproxy_cluster_id WHERE l.ob_cluster_name = ?",
                MAPPER, obClusterName);
    }

    public void saveMcObProxyCluster(McObProxyCluster c) {
        // REPLACE inserts the proxy or, when its key already exists, replaces that row with these
        // values.
        template.update("REPLACE INTO mc_obproxy_cluster (ocp_cluster_id, obproxy_cluster_id, obproxy_cluster_name)"
                + " VALUES (?, ?, ?)", c.getOcpClusterId(), c.getObproxyClusterId(), c.getObproxyClusterName());
    }

    public void deleteMcObProxyCluster(Long ocpClusterId, Long obproxyClusterId) {
        template.update("DELETE FROM mc_obproxy_cluster WHERE ocp_cluster_id = ? AND obproxy_cluster_id = ?",
                ocpClusterId, obproxyClusterId);
    }

    public void deleteMcObProxyClusterByOcpClusterId(Long ocpClusterId) {
        // Removes the proxies of one OCP cluster only; its links are deleted separately.
        template.update("DELETE FROM mc_obproxy_cluster WHERE ocp_cluster_id = ?", ocpClusterId);
    }

    public void deleteAllMcObProxyCluster() {
        template.update("DELETE FROM mc_obproxy_cluster");
    }

    public void saveMcObLink(Long ocpClusterId, Long obproxyClusterId, String obClusterName) {
        template.update("REPLACE INTO mc_ob_link (ocp_cluster_id, obproxy_cluster_id, ob_cluster_name) VALUES (?, ?, ?)",
                ocpClusterId, obproxyClusterId, obClusterName);
    }

    public List<String> listMcObLinkClusterNames(Long ocpClusterId, Long obproxyClusterId) {
        // Names of every OB cluster linked to the given proxy, or an empty list when there are
        // none.
        return template.queryForList("SELECT ob_cluster_name FROM mc_ob_link WHERE ocp_cluster_id = ?"
                + " AND obproxy_cluster_id = ?", String.class, ocpClusterId, obproxyClusterId);
    }

    public void deleteMcObLink(Long ocpClusterId, Long obproxyClusterId, String obClusterName) {
        // Removes one link; the proxy row itself stays.
        template.update("DELETE FROM mc_ob_link WHERE ocp_cluster_id = ? AND obproxy_cluster_id = ?"
                + " AND ob_cluster_name = ?", ocpClusterId, obproxyClusterId, obClusterName);
    }

    public void deleteMcObLinkByOcpClusterId(Long ocpClusterId) {
        template.update("DELETE FROM mc_ob_link WHERE ocp_cluster_id = ?", ocpClusterId);
    }

    public void deleteAllMcObLink() {
        // Deletes every link of every OCP cluster.
        template.update("DELETE FROM mc_ob_link");
    }
}
