package com.veldevel.ocp.service.obproxy;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ObproxyDaoManager {

    public List<ObproxyClusterEntity> listAllObProxyClusters() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public ObproxyClusterEntity nullSafeGetCluster(Long obproxyClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }
}
