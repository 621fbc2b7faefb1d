/*
 * Options for upgrading a cluster to destVersion; checkAndFitUpgradeObClusterParam requires
 * destVersion and fills a null upgradeMode or freezeServer.
 */
package com.veldevel.ocp.obops.common.param;

import com.veldevel.ocp.core.constant.ob.cluster.UpgradeMode;

import java.util.List;

import lombok.Data;

@Data
public class UpgradeObClusterParam {
    private String destVersion;
    private UpgradeMode upgradeMode;
    private Boolean freezeServer;
    private List<String> zoneOrder;
    private String checkId;
}
