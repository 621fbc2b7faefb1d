/*
 * Removes the OBProxy links to one OB cluster name in two places: first the leader's multi-cluster
 * records, one call per linked OBProxy cluster, then the local ob_link rows in a single DELETE.
 * This OCP cluster's id goes with each leader call.
 */
package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.McObProxyClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

import org.springframework.jdbc.core.JdbcTemplate;

public class DeleteObLinkTask extends AbstractObSwitchoverTask {

    // the links of this OCP cluster's OBProxy clusters to the cluster's former name, here and in the leader's mc rows
    @Override
    public Context run(Context context) {
        String clusterName = context.get(ContextKey.CLUSTER_NAME);
        JdbcTemplate jdbcTemplate = BeanUtils.getBean(JdbcTemplate.class);
        Long ocpClusterId = BeanUtils.getBean(OcpClusterManager.class).getCurrentOcpClusterId();
        McObProxyClusterOperationManager leader = OcpMultiClusterOperationManagers.getLeaderMcObProxyClusterOperationManager();
        // The linked proxy ids are read before the local delete; in the reverse order this query
        // would find no rows and the leader's records would stay. No rows means no leader calls.
        for (Long obproxyClusterId : jdbcTemplate.queryForList("SELECT obproxy_cluster_id FROM ob_link"
                + " WHERE ob_cluster_name = ?", Long.class, clusterName)) {
            leader.deleteMcObLink(ocpClusterId, obproxyClusterId, clusterName);
        }
        // If a leader call throws, this line is not reached and the local rows remain for another
        // run.
        jdbcTemplate.update("DELETE FROM ob_link WHERE ob_cluster_name = ?", clusterName);
        return context;
    }

    @Override
    public String getName() {
        return "Delete OB link";
    }
}
