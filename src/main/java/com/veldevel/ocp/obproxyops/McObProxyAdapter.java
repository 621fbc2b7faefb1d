package com.veldevel.ocp.obproxyops;

import com.veldevel.ocp.common.lang.Pair;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObproxyClusterKey;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obproxyops.param.ObLinkParam;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Links of an OBProxy cluster to an OB cluster of another OCP cluster are mc links in the leader's metadb.
 */
@Component
public class McObProxyAdapter {

    @Resource
    private ClusterDaoManager clusterDaoManager;
    // made by MultiClusterBeanConfiguration only when multi-cluster is enabled
    @Lazy
    @Resource
    private OcpClusterManager ocpClusterManager;

    // local: the OB cluster is one this OCP cluster manages
    public Pair<List<ObLinkParam>, List<ObLinkParam>> splitObLinkParm(List<ObLinkParam> obLinks) {
        // A link is local when this cluster has an OB cluster of that name; the OB cluster id in
        // the param is not used here.
        Map<Boolean, List<ObLinkParam>> local = obLinks.stream().collect(Collectors.partitioningBy(
                link -> !clusterDaoManager.listClusters(link.getClusterName()).isEmpty()));
        // partitioningBy always holds both keys, so neither list is null, only possibly empty.
        // Local links come first, remote ones second.
        return Pair.of(local.get(true), local.get(false));
    }

    public void batchSaveMcObLink(List<McObproxyClusterKey> remoteKeys, List<ObLinkParam> obLinks) {
        // Every key gets every link: 2 keys and 3 links save 6 mc links, all through the leader.
        remoteKeys.forEach(key -> obLinks.forEach(link -> OcpMultiClusterOperationManagers
                .getLeaderMcObProxyClusterOperationManager()
                .saveMcObLink(key.getOcpClusterId(), key.getObproxyClusterId(), link.getClusterName())));
    }

    public void saveMcObLinks(Long obproxyClusterId, List<ObLinkParam> remoteObLinks) {
        // The key is this OCP cluster plus the given proxy cluster.
        batchSaveMcObLink(List.of(McObproxyClusterKey.of(ocpClusterManager.getCurrentOcpClusterId(),
                obproxyClusterId)), remoteObLinks);
    }
}
