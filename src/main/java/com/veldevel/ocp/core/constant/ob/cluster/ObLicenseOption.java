/*
 * License options; PRIMARY_STANDBY is the only one defined.
 */
package com.veldevel.ocp.core.constant.ob.cluster;

public enum ObLicenseOption {
    PRIMARY_STANDBY
}
