package com.veldevel.ocp.core.metadb.repo.ob.entity;

import lombok.Data;

@Data
public class ObZoneEntity {
    private String name;
    private String architecture;
}
