package com.veldevel.ocp.obops.cluster;

import org.springframework.stereotype.Service;

@Service
public class ClusterService {

    public boolean hasRunningBackupTasks(Long clusterId) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
