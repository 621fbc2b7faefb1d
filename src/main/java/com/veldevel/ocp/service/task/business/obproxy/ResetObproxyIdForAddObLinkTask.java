/*
 * Collects the OBProxy clusters related to each OB cluster found for the context's names, then
 * numbers all their operators consecutively through the proxy_id config.
 */
package com.veldevel.ocp.service.task.business.obproxy;

import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obproxyops.ObproxyOperationManager;
import com.veldevel.ocp.obproxyops.OdpPasswordOperator;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.AbstractObProxyTask;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

// the proxy servers serving the linked OB clusters get distinct proxy ids (1, 2, ...)
public class ResetObproxyIdForAddObLinkTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Reset OBProxy id for add OB link";
    }

    @Override
    public Context run(Context c) {
        ObproxyOperationManager manager = BeanUtils.getBean(ObproxyOperationManager.class);
        // The set drops repeats, as ObproxyCluster's equality defines them, of a proxy cluster
        // related to several OB clusters, so it is numbered once, and keeps discovery order.
        Set<ObproxyCluster> obproxyClusters = new LinkedHashSet<>();
        obClusterNames(c).forEach(name -> manager.listObClusters(name)
                .forEach(cluster -> obproxyClusters.addAll(manager.listRelatedObproxyClusters(cluster))));
        List<OdpPasswordOperator> operators = obproxyClusters.stream()
                .flatMap(cluster -> operators(cluster.getOcpClusterId(), cluster.getId()).stream())
                .collect(Collectors.toList());
        // Example: two proxy clusters with two and three operators get proxy ids 1 to 2 and 3 to
        // 5; each run restarts the count at 1.
        for (int i = 0; i < operators.size(); i++) {
            operators.get(i).setProxyConfig("proxy_id", String.valueOf(i + 1));
        }
        return c;
    }
}
