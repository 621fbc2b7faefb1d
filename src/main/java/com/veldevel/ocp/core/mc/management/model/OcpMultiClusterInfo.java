/*
 * Builder-made summary of whether multi-cluster management is on, plus the current OCP cluster's
 * identity, role, address, version, register status and record status.
 */
package com.veldevel.ocp.core.mc.management.model;

import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.mc.enums.RegisterStatus;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class OcpMultiClusterInfo {

    private boolean multiClusterEnabled;
    private CurrentOcpInfo currentOcpInfo;

    @Data
    @Builder
    public static class CurrentOcpInfo {

        private Long id;
        private String name;
        private OcpClusterRole role;
        private String address;
        private String version;
        private RegisterStatus registerStatus;
        private OcpClusterStatus status;
    }
}
