/*
 * Copies one stored config row's id, name and current value. The only constructor takes an
 * OcpClusterConfigEntity, since Lombok generates no other constructor when one is declared.
 */
package com.veldevel.ocp.core.mc.management.model;

import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterConfigEntity;

import lombok.Data;

@Data
public class OcpClusterConfig {

    private Long id;
    private String name;
    private String currentValue;

    public OcpClusterConfig(OcpClusterConfigEntity entity) {
        this.id = entity.getId();
        this.name = entity.getName();
        this.currentValue = entity.getCurrentValue();
    }
}
