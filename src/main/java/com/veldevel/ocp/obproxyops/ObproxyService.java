package com.veldevel.ocp.obproxyops;

import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;

import org.springframework.stereotype.Service;

@Service
public class ObproxyService {

    public ObproxyCluster getObproxyCluster(Long obproxyClusterId) {
        throw new UnsupportedOperationException("OBProxy operations");
    }
}
