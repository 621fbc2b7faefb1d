/*
 * Looks up an OBProxy cluster of this OCP cluster and tags it with the current OCP cluster id.
 */
package com.veldevel.ocp.obproxyops;

import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.service.obproxy.ObproxyDaoManager;

import jakarta.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class ObproxyService {

    @Resource
    private ObproxyDaoManager obproxyDaoManager;
    // made by MultiClusterBeanConfiguration, which needs this service
    @Lazy
    @Resource
    private OcpClusterManager ocpClusterManager;

    /**
     * An unknown id fails with nullSafeGetCluster's not-found error. The OCP cluster id is read on
     * each call through the lazily injected manager.
     */
    public ObproxyCluster getObproxyCluster(Long obproxyClusterId) {
        return ObproxyCluster.of(ocpClusterManager.getCurrentOcpClusterId(),
                obproxyDaoManager.nullSafeGetCluster(obproxyClusterId));
    }
}
