package com.veldevel.ocp.core.mc.management.model;

import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;

import lombok.Data;

@Data
public class OcpCluster {

    private OcpClusterStatus status;
}
