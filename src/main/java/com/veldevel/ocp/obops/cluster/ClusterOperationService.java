package com.veldevel.ocp.obops.cluster;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.obops.common.model.UpgradePath;
import com.veldevel.ocp.obops.common.param.UpgradeObClusterParam;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ClusterOperationService {

    public UpgradePath getUpgradePath(Long clusterId, UpgradeObClusterParam param) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }

    public void validateAuthentication(List<ObClusterEntity> clusters) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }

    public void validateRpmInUpgradePath(UpgradePath upgradePath) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
