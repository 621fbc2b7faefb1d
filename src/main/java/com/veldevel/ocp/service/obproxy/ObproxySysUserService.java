/*
 * Reads stored OBProxy system users from this OCP cluster's metadb.
 */
package com.veldevel.ocp.service.obproxy;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxySysUserEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ObproxySysUserService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    // null when not kept
    public ObproxySysUserEntity findObproxySysUser(Long obproxyClusterId, String userName) {
        // Only the password column is selected, so the entity's other fields stay unset; if
        // several rows match, the first is returned.
        return jdbcTemplate.query("SELECT password FROM obproxy_sys_user WHERE obproxy_cluster_id = ? AND username = ?",
                new BeanPropertyRowMapper<>(ObproxySysUserEntity.class), obproxyClusterId, userName)
                .stream().findFirst().orElse(null);
    }
}
