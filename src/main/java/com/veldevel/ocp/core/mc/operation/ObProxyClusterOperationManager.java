package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;

import java.util.List;

public interface ObProxyClusterOperationManager {

    List<ObproxyClusterEntity> listRelatedObProxyCluster(String obClusterName, Long obClusterId);

    ObproxyClusterEntity getObProxyClusterByObProxyClusterId(Long obproxyClusterId);

    void lockObProxyCluster(Long obproxyClusterId);
}
