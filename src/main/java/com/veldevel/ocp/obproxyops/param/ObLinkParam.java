/*
 * One OB cluster, given by both name and id.
 */
package com.veldevel.ocp.obproxyops.param;

import lombok.Data;

@Data
public class ObLinkParam {
    private String clusterName;
    private Long obClusterId;
}
