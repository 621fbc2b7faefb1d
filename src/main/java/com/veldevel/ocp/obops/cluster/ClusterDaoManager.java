package com.veldevel.ocp.obops.cluster;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverview;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObServerEntity;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ClusterDaoManager {

    public List<ObClusterEntity> allCluster() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<ObClusterOverview> allClusterOverviews() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<ObClusterEntity> listClusters(String clusterName) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<ObServerEntity> getServers(Long clusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public ObClusterEntity getPrimaryCluster(String clusterName) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public ObClusterEntity nullSafeGetCluster(Long clusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public ObClusterEntity nullSafeGetByNameAndObClusterId(String name, Long obClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void updateCluster(Long clusterId, ObClusterStatus status) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
