/*
 * Walks the local and then the remote OB cluster ids of the context. For each id it builds an
 * operator through McObClusterOperatorFactory, reads that cluster's version and checks it against
 * TARGET_VERSION. The first cluster that fails stops the run with OB_CLUSTER_VERSION_NOT_VALID.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import org.apache.commons.collections4.ListUtils;

// every cluster of the group runs a version before the target
public class McPreUpgradeCheckTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Pre upgrade check";
    }

    @Override
    public Context run(Context context) {
        String name = context.get(ContextKey.CLUSTER_NAME);
        String target = context.get(ContextKey.TARGET_VERSION);
        // ListUtils.union appends the remote list to the local one without dropping duplicates, so
        // an id in both lists is checked twice.
        for (String obClusterId : ListUtils.union(context.getList(ContextKey.MC_OPERATION_LOCAL_OB_CLUSTER_IDS),
                context.getList(ContextKey.MC_OPERATION_REMOTE_OB_CLUSTER_IDS))) {
            // The ids are held as strings and converted with Long.valueOf, so a non-numeric id
            // throws NumberFormatException.
            String version = BeanUtils.getBean(McObClusterOperatorFactory.class)
                    .createObOperator(name, Long.valueOf(obClusterId)).cluster().getObVersion();
            // The check passes only when versionBefore is true. A cluster whose version is not
            // before the target raises the error with the group name, that cluster id and the
            // target.
            ExceptionUtils.unExpected(ObSdkUtils.versionBefore(version, target),
                    ErrorCodes.OB_CLUSTER_VERSION_NOT_VALID, name, obClusterId, target);
        }
        return context;
    }
}
