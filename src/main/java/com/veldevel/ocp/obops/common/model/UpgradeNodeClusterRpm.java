/*
 * Packages for one cluster at one upgrade step, split by zone architecture.
 */
package com.veldevel.ocp.obops.common.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class UpgradeNodeClusterRpm {
    private Long ocpClusterId;
    private Long clusterId;
    private List<ZoneRpm> zoneRpms;

    /**
     * Names one package, possibly null, for all listed zones that share an architecture and OS
     * tag; getUpgradePath fills it through the builder.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ZoneRpm {
        private String rpmName;
        private List<String> zoneNameList;
        private String packageOperatingSystem;
        private String architecture;
    }
}
