package com.veldevel.ocp.core.property;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Getter
@Component
public class PropertyManager {

    @Value("${ocp.ob.standby-tenant.delay-threshold-seconds:60}")
    private Long standbyTenantDelayThreshold;

    @Value("${ocp.ob.standby-tenant.write-log-timeout-seconds:30}")
    private Integer writeStandbyLogTimeoutSeconds;

    @Value("${ocp.ob.standby-tenant.write-log-health-check-interval-seconds:5}")
    private Integer writeStandbyLogHealthCheckIntervalSeconds;

    @Value("${ocp.ic.host-address:127.0.0.1}")
    private String icHostAddress;

    @Value("${ocp.ic.socks-port:1080}")
    private Integer icSocksPort;

    @Value("${ocp.obproxy.jdbc.connect-timeout-millis:5000}")
    private Integer obproxyJdbcConnectTimeout;

    @Value("${ocp.obproxy.jdbc.socket-timeout-millis:30000}")
    private Integer obproxyJdbcSocketTimeout;

    @Value("${ocp.obproxy.vpc-jdbc.connect-timeout-millis:10000}")
    private Integer obproxyVpcJdbcConnectTimeout;

    @Value("${ocp.obproxy.vpc-jdbc.socket-timeout-millis:60000}")
    private Integer obproxyVpcJdbcSocketTimeout;
}
