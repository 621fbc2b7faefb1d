/*
 * Options for upgrading a cluster's binaries through a list of stage versions, with the same mode,
 * freeze and zone order fields as UpgradeObClusterParam.
 */
package com.veldevel.ocp.obops.common.param;

import com.veldevel.ocp.core.constant.ob.cluster.UpgradeMode;
import com.veldevel.ocp.obops.common.model.UpgradeStageVersion;

import java.util.List;

import lombok.Data;

@Data
public class UpgradeObClusterBinaryParam {
    private List<UpgradeStageVersion> stageVersions;
    private UpgradeMode upgradeMode;
    private Boolean freezeServer;
    private List<String> zoneOrder;
}
