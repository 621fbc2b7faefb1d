package com.veldevel.ocp.service.obproxy;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxySysUserEntity;

import org.springframework.stereotype.Service;

@Service
public class ObproxySysUserService {

    public ObproxySysUserEntity findObproxySysUser(Long obproxyClusterId, String userName) {
        throw new UnsupportedOperationException("OBProxy operations");
    }
}
