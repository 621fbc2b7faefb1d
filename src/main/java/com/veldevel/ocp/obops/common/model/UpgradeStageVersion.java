/*
 * A version to reach in a staged upgrade and the flag for whether that stage upgrades directly.
 */
package com.veldevel.ocp.obops.common.model;

import lombok.Data;

@Data
public class UpgradeStageVersion {
    private String obVersion;
    private boolean directUpgrade;
}
