package com.veldevel.ocp.service.helper;

import com.veldevel.ocp.core.constant.ob.cluster.UpgradeMode;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;

import java.util.List;

public final class MultiZoneOperationHelper {

    public static void buildUpgradeZoneTemplate(ObClusterEntity cluster, TemplateBuilder templateBuilder,
            Context context, UpgradeMode upgradeMode, Boolean freezeServer, List<String> zoneOrder) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }

    public static void checkRollingZoneOperation(ObClusterEntity cluster, List<String> zoneNames) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
