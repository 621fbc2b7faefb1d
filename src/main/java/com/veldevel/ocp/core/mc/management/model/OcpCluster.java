package com.veldevel.ocp.core.mc.management.model;

import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;
import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class OcpCluster {
    private Long id;
    private String name;
    private OcpClusterRole role;
    private OcpClusterStatus status;
    private String version;
    private OcpMetadbConnectProperties connectProperties;

    public boolean connectable() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void detectAndSetConnectable() {
        throw new UnsupportedOperationException("OCP cluster group");
    }
}
