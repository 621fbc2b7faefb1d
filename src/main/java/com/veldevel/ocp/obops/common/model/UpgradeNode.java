/*
 * One step of an upgrade path: the version to reach, the directUpgrade and replaceBinary flags,
 * and the packages per cluster.
 */
package com.veldevel.ocp.obops.common.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class UpgradeNode {
    private String obVersion;
    private boolean directUpgrade;
    private boolean replaceBinary;
    private List<UpgradeNodeClusterRpm> rpms = new ArrayList<>();
}
