/*
 * Builds a JDBC-backed ODP password operator for one obproxy server. createOperator fetches the
 * proxy password stored for the server's cluster through the IAM operation manager of the given
 * OCP cluster, then fills connection properties for the root@proxysys user with the normal obproxy
 * timeouts. When the server's VPC passes checkLegalVpcMode, it instead connects through a SOCKS
 * proxy with VPC timeouts, to a virtual address rather than the raw server IP.
 */
package com.veldevel.ocp.ha.mc.operation.factory;

import com.veldevel.ocp.compute.vpc.VpcService;
import com.veldevel.ocp.core.mc.operation.IamOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyServerEntity;
import com.veldevel.ocp.core.property.PropertyManager;
import com.veldevel.ocp.ha.mc.McOdpPasswordOperatorFactory;
import com.veldevel.ocp.obproxyops.OdpPasswordOperator;
import com.veldevel.ocp.obsdk.util.JdbcUtils;
import com.veldevel.ocp.service.obproxy.JdbcOdpPasswordOperator;
import com.veldevel.ocp.service.util.VirtualAddressUtils;

import jakarta.annotation.Resource;

import java.util.Properties;

public class McOdpPasswordOperatorFactoryImpl implements McOdpPasswordOperatorFactory {

    @Resource
    public PropertyManager propertyManager;

    @Resource
    public VpcService vpcService;

    @Override
    public OdpPasswordOperator createOperator(Long ocpClusterId, ObproxyServerEntity obproxyServer) {
        // May be null when no password is stored for the cluster name; then no JDBC password is
        // set.
        String password = getObProxyPassword(ocpClusterId, obproxyServer.getCluster());
        Properties properties = new Properties();
        properties.setProperty("user", "root@proxysys");
        if (password != null) {
            properties.setProperty("password", password);
        }
        // These are the non-VPC timeouts; in VPC mode setProxyProperties overwrites both keys, so
        // it must run after these lines.
        properties.setProperty("connectTimeout", String.valueOf(propertyManager.getObproxyJdbcConnectTimeout()));
        properties.setProperty("socketTimeout", String.valueOf(propertyManager.getObproxyJdbcSocketTimeout()));

        Long vpcId = obproxyServer.getCluster().getVpc().getId();
        String ip = obproxyServer.getIp();
        if (this.vpcService.checkLegalVpcMode(vpcId)) {
            setProxyProperties(properties);
            // Only the host changes: the virtual address is derived from the VPC name and the
            // server IP, while the SQL port used below stays the server's own.
            ip = VirtualAddressUtils
                .getVirtualAddress(vpcService.findVpcById(vpcId).getName(), obproxyServer.getIp());
        }

        // Targets the oceanbase database on whichever host was chosen above.
        String jdbcUrl = JdbcUtils.getJdbcUrl(ip, obproxyServer.getSqlPort(), "oceanbase", true);
        return new JdbcOdpPasswordOperator(jdbcUrl, properties);
    }

    private void setProxyProperties(Properties properties) {
        properties.setProperty("socksProxyHost", propertyManager.getIcHostAddress());
        properties.setProperty("socksProxyPort", String.valueOf(propertyManager.getIcSocksPort()));
        properties.setProperty("connectTimeout", String.valueOf(propertyManager.getObproxyVpcJdbcConnectTimeout()));
        properties.setProperty("socketTimeout", String.valueOf(propertyManager.getObproxyVpcJdbcSocketTimeout()));
    }

    private String getObProxyPassword(Long ocpClusterId, ObproxyClusterEntity cluster) {
        IamOperationManager iamOperationManager = OcpMultiClusterOperationManagers.getIamOperationManager(ocpClusterId);
        // An empty Optional becomes null, which createOperator reads as "set no password
        // property".
        return iamOperationManager.acquireObProxyPassword(cluster.getName()).orElse(null);
    }

}
