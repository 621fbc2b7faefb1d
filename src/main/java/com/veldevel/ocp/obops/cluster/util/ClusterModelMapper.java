/*
 * Parses a JSON array of root servers into RootServer objects; how null or malformed input is
 * handled is up to JsonUtils.
 */
package com.veldevel.ocp.obops.cluster.util;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.model.ob.RootServer;

import java.util.List;

public final class ClusterModelMapper {

    public static List<RootServer> buildRootSeverList(String rootServerJson) {
        return JsonUtils.fromJsonList(rootServerJson, RootServer.class);
    }
}
