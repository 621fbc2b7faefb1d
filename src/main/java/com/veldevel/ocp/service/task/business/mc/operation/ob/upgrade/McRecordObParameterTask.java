/*
 * Reads, through the cluster's operator, the current value of each parameter the named
 * WatchedScenario lists. It stores one row per parameter in ob_watched_parameter with the cluster
 * id, scenario and name. McRecoverObParameterTask reads these rows back, so it needs this step to
 * have run first for the same cluster and scenario.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.constant.ob.cluster.WatchedScenario;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;

import org.springframework.jdbc.core.JdbcTemplate;

// the values of the parameters WATCHED_SCENARIO changes, kept in this OCP cluster's metadb
public abstract class McRecordObParameterTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Record OB parameter";
    }

    @Override
    public Context run(Context context) {
        ObClusterEntity cluster = cluster(context);
        ClusterOperator operator = operator(cluster.getId());
        // Enum valueOf throws IllegalArgumentException for a name that is not a constant, and
        // NullPointerException when the key is missing.
        WatchedScenario scenario = WatchedScenario.valueOf(context.get(ContextKey.WATCHED_SCENARIO));
        for (String name : scenario.getParameters()) {
            // Each value is read live from the cluster when this step runs. scenario.name() stores
            // the constant's name, which is the same string the recover step filters on.
            BeanUtils.getBean(JdbcTemplate.class).update("REPLACE INTO ob_watched_parameter (cluster_id, scenario,"
                    + " name, value) VALUES (?, ?, ?, ?)", cluster.getId(), scenario.name(), name,
                    operator.getParameter(name));
        }
        return context;
    }

    public static class Local extends McRecordObParameterTask {
    }

    public static class RemoteSenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new Local();
        }
    }
}
