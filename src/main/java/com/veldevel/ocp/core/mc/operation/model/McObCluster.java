/*
 * Describes one OB cluster as seen from a given OCP cluster, holding both that OCP cluster's own
 * id for the record and the OB cluster id, along with type, version and rootserver JSON.
 */
package com.veldevel.ocp.core.mc.operation.model;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverview;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
public class McObCluster {
    private Long ocpClusterId;
    private Long ocpObClusterId;
    private String obClusterName;
    private Long obClusterId;
    private ObClusterType type;
    private String obVersion;
    private String rootserverJson;
    // the OCP cluster holding the lock (null or <= 0: not locked); a lock does not make the cluster another
    @EqualsAndHashCode.Exclude
    private Long lockerId;

    /**
     * Copies the overview's id, OB cluster id, name, type, version and rootserver JSON and sets
     * the given OCP cluster id; lockerId stays null, so the result starts unlocked.
     */
    public static McObCluster fromOverview(ObClusterOverview overview, Long ocpClusterId) {
        McObCluster cluster = new McObCluster();
        cluster.setOcpClusterId(ocpClusterId);
        cluster.setOcpObClusterId(overview.getId());
        cluster.setObClusterName(overview.getName());
        cluster.setObClusterId(overview.getObClusterId());
        cluster.setType(overview.getType());
        cluster.setObVersion(overview.getObVersion());
        cluster.setRootserverJson(overview.getRootserverJson());
        return cluster;
    }
}
