package com.veldevel.ocp.core.model.obproxy;

import lombok.Data;

@Data
public class ObproxyCluster {
    private String name;
    private String minObProxyVersion;
}
