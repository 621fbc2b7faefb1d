/*
 * Adds one OB link to proxy clusters, named both by local id and by key.
 */
package com.veldevel.ocp.obproxyops.param;

import com.veldevel.ocp.core.mc.operation.model.McObproxyClusterKey;

import java.util.List;

import lombok.Data;

@Data
public class AddObLinkParam {
    private List<Long> obproxyClusterIds;
    private List<McObproxyClusterKey> obproxyClusterKeyList;
    private ObLinkParam obLink;
}
