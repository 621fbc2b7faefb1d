/*
 * Reads the rows recorded in ob_watched_parameter for the task's cluster and the context's
 * WATCHED_SCENARIO. It then sets each stored name back to its stored value on the cluster through
 * its operator.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;

import org.springframework.jdbc.core.JdbcTemplate;

// the values McRecordObParameterTask kept
public abstract class McRecoverObParameterTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Recover OB parameter";
    }

    @Override
    public Context run(Context context) {
        ObClusterEntity cluster = cluster(context);
        ClusterOperator operator = operator(cluster.getId());
        // The scenario is passed as the raw context string, which equals the scenario.name()
        // written at record time. With no matching rows the callback never runs and nothing is
        // set.
        BeanUtils.getBean(JdbcTemplate.class).query("SELECT name, value FROM ob_watched_parameter WHERE cluster_id = ?"
                + " AND scenario = ?", rs -> {
                    // Values are set as the strings read, one call per row, in whatever order the
                    // query returns them; the SQL has no ORDER BY.
                    operator.setParameter(rs.getString("name"), rs.getString("value"));
                }, cluster.getId(), context.get(ContextKey.WATCHED_SCENARIO));
        return context;
    }

    public static class Local extends McRecoverObParameterTask {
    }

    public static class RemoteSenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new Local();
        }
    }
}
