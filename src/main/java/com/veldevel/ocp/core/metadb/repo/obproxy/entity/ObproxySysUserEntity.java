package com.veldevel.ocp.core.metadb.repo.obproxy.entity;

import lombok.Data;

@Data
public class ObproxySysUserEntity {
    private String password;
}
