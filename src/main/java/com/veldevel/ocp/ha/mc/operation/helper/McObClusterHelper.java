/*
 * Static helpers that split a list of McObCluster by owning OCP cluster id, each returning a new
 * list in input order.
 */
package com.veldevel.ocp.ha.mc.operation.helper;

import com.veldevel.ocp.core.mc.operation.model.McObCluster;

import java.util.List;
import java.util.stream.Collectors;

public class McObClusterHelper {

    /**
     * filter McObCluster of the ocpClusterId
     */
    public static List<McObCluster> filterObClusterByOcpId(List<McObCluster> allObClusters, Long ocpClusterId) {
        // Calls equals on each element's id, so an element with a null OCP cluster id throws
        // NullPointerException, while a null argument matches nothing.
        return allObClusters.stream()
            .filter(obCluster -> obCluster.getOcpClusterId().equals(ocpClusterId))
            .collect(Collectors.toList());
    }

    /**
     * exclude McObCluster of the ocpClusterId
     */
    public static List<McObCluster> excludeObClusterOfOcpId(List<McObCluster> allObClusters, Long ocpClusterId) {
        // Exact complement of filterObClusterByOcpId, so the two results together hold every input
        // element once.
        return allObClusters.stream()
            .filter(obCluster -> !obCluster.getOcpClusterId().equals(ocpClusterId))
            .collect(Collectors.toList());
    }
}
