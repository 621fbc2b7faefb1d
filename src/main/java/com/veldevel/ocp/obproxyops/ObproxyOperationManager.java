/*
 * Finds which OB clusters an OBProxy cluster serves, and which proxy clusters share them, across
 * OCP clusters, and checks that they are running. getProxyroRelations collects OB cluster names
 * from local ob_link rows and from mc links. It expands each name into cluster infos and then
 * gathers the related proxy clusters of each OB cluster. The per-OCP-cluster managers are looked
 * up by id on every call, so the repository is the only state held.
 */
package com.veldevel.ocp.obproxyops;

import static com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers.getObProxyClusterOperationManager;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.obproxy.ObproxyServerStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.McObProxyClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObLinkEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.repository.ObLinkRepository;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obops.cluster.model.ClusterInfo;
import com.veldevel.ocp.obproxyops.model.ProxyroRelationResource;
import com.veldevel.ocp.service.obproxy.ObproxyOperationHelper;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * OBProxy clusters and the OB clusters they serve across the group: an OB cluster is known by the leader's mc
 * rows, a proxy serves it through a link in the proxy's own OCP cluster (ob_link) or an mc link from another.
 */
@Component
public class ObproxyOperationManager {

    /**
     * Local ob_link rows, which hold only the proxy cluster id and the OB cluster name.
     */
    @Resource
    private ObLinkRepository obLinkRepository;

    /**
     * The OB clusters the proxy cluster is linked to, and every proxy cluster serving one of them (the given one
     * first).
     */
    public ProxyroRelationResource getProxyroRelations(ObproxyCluster obproxyCluster) {
        // A LinkedHashSet keeps the link order and drops a name that is linked twice.
        Set<String> names = obLinkRepository.findByObproxyClusterId(obproxyCluster.getId()).stream()
                .map(ObLinkEntity::getObClusterName).collect(Collectors.toCollection(LinkedHashSet::new));
        // mc link names already found locally are not added again.
        names.addAll(mcObProxyClusters().listMcObLinkClusterNames(obproxyCluster.getOcpClusterId(),
                obproxyCluster.getId()));
        // A name may match several OB clusters, and each becomes its own entry; a name with no
        // match adds nothing.
        List<ClusterInfo> obClusters = names.stream().flatMap(name -> listObClusters(name).stream())
                .collect(Collectors.toList());
        // Seeding the set with the given cluster puts it first; any later equal cluster is dropped
        // by the set's equals check.
        Set<ObproxyCluster> obproxyClusters = new LinkedHashSet<>(List.of(obproxyCluster));
        obClusters.forEach(cluster -> obproxyClusters.addAll(listRelatedObproxyClusters(cluster)));
        ProxyroRelationResource relations = new ProxyroRelationResource();
        relations.setObClusterList(obClusters);
        relations.setObproxyClusterList(new ArrayList<>(obproxyClusters));
        return relations;
    }

    public List<ClusterInfo> listObClusters(String obClusterName) {
        return OcpMultiClusterOperationManagers.getMcObClusterOperationManagerPreferLeader()
                .getAllMcObClustersByName(obClusterName).stream().map(ClusterInfo::of).collect(Collectors.toList());
    }

    public List<ObproxyCluster> listRelatedObproxyClusters(ClusterInfo cluster) {
        // Proxies linked inside the OB cluster's own OCP cluster come first, each tagged with that
        // OCP cluster id.
        Long ocpClusterId = cluster.getOcpCluster().getId();
        List<ObproxyCluster> obproxyClusters = getObProxyClusterOperationManager(ocpClusterId)
                .listRelatedObProxyCluster(cluster.getName(), cluster.getObClusterId()).stream()
                .map(entity -> ObproxyCluster.of(ocpClusterId, entity)).collect(Collectors.toList());
        // Proxies linked through mc rows from other OCP clusters follow, each fetched by id from
        // its own OCP cluster's manager; no duplicates are removed in this method.
        mcObProxyClusters().listMcObProxyClusterByObClusterName(cluster.getName()).forEach(mc -> obproxyClusters.add(
                ObproxyCluster.of(mc.getOcpClusterId(), getObProxyClusterOperationManager(mc.getOcpClusterId())
                        .getObProxyClusterByObProxyClusterId(mc.getObproxyClusterId()))));
        return obproxyClusters;
    }

    public void checkObClusterRunning(List<ClusterInfo> clusters) {
        for (ClusterInfo cluster : clusters) {
            // The status is asked of the manager of the OB cluster's own OCP cluster, and the
            // first cluster that is not RUNNING stops the loop with its name and status.
            ObClusterStatus status = OcpMultiClusterOperationManagers.getObClusterOperationManager(
                    cluster.getOcpCluster().getId()).getObClusterStatus(cluster.getName(), cluster.getObClusterId());
            ExceptionUtils.require(status == ObClusterStatus.RUNNING, ErrorCodes.OB_CLUSTER_STATUS_NOT_VALID,
                    cluster.getName(), status);
        }
    }

    public void checkObproxyClusterRunning(List<ObproxyCluster> obproxyClusters) {
        // Each proxy cluster is fetched again by id from its own OCP cluster's manager, and every
        // fetched entity must then have a RUNNING server status.
        ObproxyOperationHelper.checkObProxyServerStatus(obproxyClusters.stream()
                .map(cluster -> getObProxyClusterOperationManager(cluster.getOcpClusterId())
                        .getObProxyClusterByObProxyClusterId(cluster.getId()))
                .collect(Collectors.toList()), ObproxyServerStatus.RUNNING);
    }

    /**
     * Returns the leader-preferring mc manager, obtained anew on each call.
     */
    private static McObProxyClusterOperationManager mcObProxyClusters() {
        return OcpMultiClusterOperationManagers.getMcObProxyClusterOperationManagerPreferLeader();
    }
}
