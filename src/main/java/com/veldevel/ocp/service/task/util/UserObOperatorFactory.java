package com.veldevel.ocp.service.task.util;

import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.obsdk.operator.ObOperator;

import org.springframework.stereotype.Component;

/**
 * Operators on an OB cluster of this OCP cluster, signed in as the user.
 */
@Component
public class UserObOperatorFactory {

    public ClusterOperator createClusterOperator(Long clusterId) {
        throw new UnsupportedOperationException("OB stand-in");
    }

    public ObOperator tryGetObOperator(Long clusterId) {
        throw new UnsupportedOperationException("OB stand-in");
    }
}
