// Stand-in for an OB SDK connection: a login to a tenant of a stand-in OB cluster, checked against its state.
package com.veldevel.ocp.standin;

import static com.veldevel.ocp.standin.ObStandin.jdbc;

import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.obsdk.connector.ObConnector;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;
import com.veldevel.ocp.obsdk.exception.ConnectorInitFailedException;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class StandinObConnector implements ObConnector {
    // ob_cluster.id of the cluster reached
    private final long clusterId;
    private final long tenantId;
    private final String username;

    /**
     * Connects through the first listed address that is an ACTIVE server, as a client tries them
     * in turn; the tenant must exist there and the user's password match, or the login is refused.
     */
    public static StandinObConnector connect(ConnectProperties properties) {
        Long clusterId = null;
        for (ObServerAddr addr : properties.getObsAddrList()) {
            List<Long> ids = jdbc().queryForList("SELECT cluster_id FROM ob_server WHERE svr_ip = ? AND sql_port = ?"
                + " AND status = 'ACTIVE'", Long.class, addr.getAddress(), addr.getPort());
            if (!ids.isEmpty()) {
                clusterId = ids.get(0);
                break;
            }
        }
        if (clusterId == null) {
            throw new ConnectorInitFailedException("Can't connect to any OB server of " + properties.getObsAddrList());
        }
        String user = properties.getUsername() + "@" + properties.getTenantName();
        List<Long> tenantIds = jdbc().queryForList("SELECT t.tenant_id FROM ob_tenant t JOIN ob_user u"
            + " ON u.cluster_id = t.cluster_id AND u.tenant_id = t.tenant_id WHERE t.cluster_id = ? AND t.name = ?"
            + " AND u.username = ? AND u.password = ?", Long.class, clusterId, properties.getTenantName(),
            properties.getUsername(), Objects.toString(properties.getPassword(), ""));
        if (tenantIds.isEmpty()) {
            throw new ConnectorInitFailedException("Access denied for user " + user);
        }
        return new StandinObConnector(clusterId, tenantIds.get(0), properties.getUsername());
    }
}
