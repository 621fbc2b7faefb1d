package com.veldevel.ocp.obproxyops;

import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.obops.cluster.model.ClusterInfo;
import com.veldevel.ocp.obproxyops.model.ProxyroRelationResource;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ObproxyOperationManager {

    public ProxyroRelationResource getProxyroRelations(ObproxyCluster obproxyCluster) {
        throw new UnsupportedOperationException("OBProxy operations");
    }

    public void checkObClusterRunning(List<ClusterInfo> clusters) {
        throw new UnsupportedOperationException("OBProxy operations");
    }

    public void checkObproxyClusterRunning(List<ObproxyCluster> obproxyClusters) {
        throw new UnsupportedOperationException("OBProxy operations");
    }
}
