package com.veldevel.ocp.service.helper;

import com.veldevel.ocp.core.constant.ob.cluster.UpgradeMode;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObZoneEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.UpgradeZoneTask;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public final class MultiZoneOperationHelper {

    /**
     * One step per zone of the cluster (ROLLING, the one mode, goes zone by zone), in the given order when it
     * names them all; each replaces the binaries of the cluster the context points at (McSetClusterContextTask)
     * with those of TARGET_VERSION.
     */
    public static void buildUpgradeZoneTemplate(ObClusterEntity cluster, TemplateBuilder templateBuilder,
            Context context, UpgradeMode upgradeMode, Boolean freezeServer, List<String> zoneOrder) {
        List<String> zones = cluster.getZones().stream().map(ObZoneEntity::getName).collect(Collectors.toList());
        // The given order is used only when it covers every zone; otherwise the cluster's own zone
        // order is used. Extra names in the given order also get a step.
        if (CollectionUtils.isNotEmpty(zoneOrder) && zoneOrder.containsAll(zones)) {
            zones = zoneOrder;
        }
        // Chained with andThen, one zone after another in list order.
        zones.forEach(zone -> templateBuilder.andThen(new UpgradeZoneTask(zone)));
    }

    // the other zones serve while one is stopped: a rolling operation needs more than one zone
    public static void checkRollingZoneOperation(ObClusterEntity cluster, List<String> zoneNames) {
        // This counts the names given, not the cluster's zones: one name or none is refused.
        ExceptionUtils.illegalArgs(zoneNames.size() > 1, ErrorCodes.OB_CLUSTER_OPS_NOT_ALLOWED, cluster.getName());
    }
}
