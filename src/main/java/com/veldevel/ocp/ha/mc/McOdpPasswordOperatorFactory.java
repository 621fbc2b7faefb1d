/*
 * Creates an OdpPasswordOperator for one obproxy server, scoped by the OCP cluster id that is
 * passed in.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyServerEntity;
import com.veldevel.ocp.obproxyops.OdpPasswordOperator;

public interface McOdpPasswordOperatorFactory {

    OdpPasswordOperator createOperator(Long ocpClusterId, ObproxyServerEntity obproxyServer);
}
