/*
 * Declares the OBProxy operations of one OCP cluster's metadb: listing the proxy clusters linked
 * to an OB cluster, reading one by id, moving its lock status, listing its servers and storing its
 * sys user credentials.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.obproxy.ObproxyClusterLockStatus;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyServerEntity;

import java.util.List;

public interface ObProxyClusterOperationManager {

    List<ObproxyClusterEntity> listRelatedObProxyCluster(String obClusterName, Long obClusterId);

    ObproxyClusterEntity getObProxyClusterByObProxyClusterId(Long obproxyClusterId);

    void lockObProxyCluster(Long obproxyClusterId);

    void updateObProxyClusterStatus(Long obproxyClusterId, ObproxyClusterLockStatus former,
            ObproxyClusterLockStatus target);

    List<ObproxyServerEntity> listObProxyServers(Long obproxyClusterId);

    void saveObproxySysUser(Long obproxyClusterId, String username, String password);
}
