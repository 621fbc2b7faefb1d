/*
 * Reads the multi-cluster info, pages OCP cluster config entries filtered by name, and changes one
 * entry's value by id.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.mc.management.model.OcpClusterConfig;
import com.veldevel.ocp.core.mc.management.model.OcpMultiClusterInfo;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface OcpMultiClusterInfoService {

    OcpMultiClusterInfo getInfo();

    Page<OcpClusterConfig> listConfig(Pageable pageable, String name);

    void updateConfig(Long id, String value);
}
