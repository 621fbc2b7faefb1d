package com.veldevel.ocp.service.obproxy;

import com.veldevel.ocp.obproxyops.OdpPasswordOperator;

import java.util.Properties;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class JdbcOdpPasswordOperator implements OdpPasswordOperator {
    private final String jdbcUrl;
    private final Properties properties;
}
