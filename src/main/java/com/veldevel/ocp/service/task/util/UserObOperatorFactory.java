package com.veldevel.ocp.service.task.util;

import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.obsdk.operator.ObOperator;
import com.veldevel.ocp.service.ob.obsdk.factory.SystemObOperatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Operators on an OB cluster of this OCP cluster, signed in as the user: with the one local user,
 * the system operators.
 */
@Component
public class UserObOperatorFactory {

    /**
     * Every operator here comes from the system factory, so user and system operators connect
     * alike.
     */
    @Autowired
    private SystemObOperatorFactory systemObOperatorFactory;

    /**
     * Fails just as tryGetObOperator does when the cluster can't be reached.
     */
    public ClusterOperator createClusterOperator(Long clusterId) {
        return tryGetObOperator(clusterId).cluster();
    }

    // fails with OB_CLUSTER_CONNECT_FAILED when the cluster can't be reached
    public ObOperator tryGetObOperator(Long clusterId) {
        return systemObOperatorFactory.createObOperator(clusterId);
    }
}
