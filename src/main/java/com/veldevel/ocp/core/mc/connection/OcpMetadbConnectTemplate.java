package com.veldevel.ocp.core.mc.connection;

import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.util.BeanUtils;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Plain JDBC on an OCP cluster's metadb, over the pool that this program's OcpClusterManager keeps for
 * it, so that the statements take part in a runInLeaderTransaction on the same metadb.
 */
public class OcpMetadbConnectTemplate extends JdbcTemplate {

    public OcpMetadbConnectTemplate(OcpMetadbConnectProperties properties) {
        // Uses the manager's cached pool for these properties, creating it on first use; this
        // template holds no pool of its own.
        super(BeanUtils.getBean(OcpClusterManager.class).getDataSource(properties));
    }
}
