/*
 * Creates an ObOperator for an OB cluster, either by name alone or by name plus OB cluster id.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.obsdk.operator.ObOperator;

public interface McObClusterOperatorFactory {

    ObOperator createObOperator(String clusterName, Long obClusterId);

    ObOperator createObOperator(String clusterName);
}
