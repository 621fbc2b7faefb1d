/*
 * Reads the version lists, upgrade mode, freeze flag and zone order from the context and turns
 * them into one submission for the cluster at CLUSTER_ID. It writes SUB_TASK_INSTANCE_ID and
 * BINARY_VERSION_IDX back, so repeated runs move through BINARY_UPGRADE_VERSIONS in order.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.constant.ob.cluster.UpgradeMode;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperationService;
import com.veldevel.ocp.obops.common.model.UpgradeStageVersion;
import com.veldevel.ocp.obops.common.param.UpgradeObClusterBinaryParam;

import java.util.List;

/**
 * Submits the upgrade to the binary at BINARY_VERSION_IDX, through the path's versions after the previous
 * binary's, and leaves its task id for WaitDagSuccessTask and the next index for the next submission.
 */
public class McSubmitClusterUpgradeTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Submit cluster upgrade";
    }

    @Override
    public Context run(Context context) {
        // BINARY_VERSION_IDX must be present and numeric, or parseInt throws before anything is
        // submitted.
        int index = Integer.parseInt(context.get(ContextKey.BINARY_VERSION_IDX));
        List<String> versions = context.getList(ContextKey.UPGRADE_VERSIONS);
        List<String> binaryVersions = context.getList(ContextKey.BINARY_UPGRADE_VERSIONS);
        // Example: UPGRADE_VERSIONS is [A, B, C, D, E] and BINARY_UPGRADE_VERSIONS is [B, E]. At
        // index 0, from is 0. At index 1, from is indexOf(B) + 1, which is 2. Each binary version
        // must appear in UPGRADE_VERSIONS, after the previous one, for the slices to be well
        // formed.
        int from = index == 0 ? 0 : versions.indexOf(binaryVersions.get(index - 1)) + 1;
        UpgradeObClusterBinaryParam param = new UpgradeObClusterBinaryParam();
        // subList's end is exclusive, hence the +1 that keeps the binary version as the last
        // stage: [A, B] at index 0, and [C, D, E] at index 1.
        param.setStageVersions(versions.subList(from, versions.indexOf(binaryVersions.get(index)) + 1).stream()
                .map(version -> {
                    UpgradeStageVersion stage = new UpgradeStageVersion();
                    stage.setObVersion(version);
                    // DIRECT_UPGRADE_VERSIONS is read again for each stage. A version found in it
                    // is marked as a direct upgrade, and any other is not.
                    stage.setDirectUpgrade(context.getList(ContextKey.DIRECT_UPGRADE_VERSIONS).contains(version));
                    return stage;
                }).toList());
        param.setUpgradeMode(UpgradeMode.valueOf(context.get(ContextKey.UPGRADE_MODE)));
        // Boolean.valueOf gives true only for "true" in any case; a missing or other value gives
        // false.
        param.setFreezeServer(Boolean.valueOf(context.get(ContextKey.FREEZE_SERVER)));
        param.setZoneOrder(context.getList(ContextKey.UPGRADE_ZONE_ORDER));
        TaskInstance task = BeanUtils.getBean(McObClusterOperationService.class)
                .upgradeCluster(Long.valueOf(context.get(ContextKey.CLUSTER_ID)), param);
        context.put(ContextKey.SUB_TASK_INSTANCE_ID, task.getId());
        // These puts come after the submit returns, so a failing upgradeCluster call leaves the
        // index where it was.
        context.put(ContextKey.BINARY_VERSION_IDX, index + 1);
        return context;
    }
}
