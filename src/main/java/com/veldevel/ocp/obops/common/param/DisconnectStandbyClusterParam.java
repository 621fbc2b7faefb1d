/*
 * Parameter holding only the new cluster name.
 */
package com.veldevel.ocp.obops.common.param;

import lombok.Data;

@Data
public class DisconnectStandbyClusterParam {
    private String newClusterName;
}
