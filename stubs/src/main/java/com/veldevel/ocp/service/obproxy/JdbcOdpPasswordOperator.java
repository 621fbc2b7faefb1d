// Stand-in for the JDBC operator of an OBProxy's config: keeps each OBProxy's config items in the stand-in database, keyed by its address.
package com.veldevel.ocp.service.obproxy;

import static com.veldevel.ocp.standin.ObStandin.jdbc;

import com.veldevel.ocp.obproxyops.OdpPasswordOperator;
import com.veldevel.ocp.obsdk.exception.ConnectorInitFailedException;

import java.util.List;
import java.util.Properties;

import lombok.AllArgsConstructor;

/**
 * The OBProxy at the URL's host:port exists when it has config rows; its item
 * obproxy_sys_password is the password of root@proxysys, which each call checks.
 */
@AllArgsConstructor
public class JdbcOdpPasswordOperator implements OdpPasswordOperator {
    private final String jdbcUrl;
    private final Properties properties;

    @Override
    public String getProxyConfig(String name) {
        List<String> values = jdbc().queryForList("SELECT value FROM obproxy_config WHERE address = ? AND name = ?",
            String.class, login(), name);
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public void setProxyConfig(String name, String value) {
        jdbc().update("INSERT INTO obproxy_config (address, name, value) VALUES (?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE value = VALUES(value)", login(), name, value);
    }

    // returns the proxy's address once its root@proxysys password matches
    private String login() {
        String address = jdbcUrl.replaceAll("^[^/]*//([^/?]*).*$", "$1");
        Integer found = jdbc().queryForObject("SELECT COUNT(*) FROM obproxy_config WHERE address = ?"
            + " AND name = 'obproxy_sys_password' AND value = ?", Integer.class, address,
            properties.getProperty("password", ""));
        if (found == 0) {
            throw new ConnectorInitFailedException("Access denied for user root@proxysys at " + address);
        }
        return address;
    }
}
