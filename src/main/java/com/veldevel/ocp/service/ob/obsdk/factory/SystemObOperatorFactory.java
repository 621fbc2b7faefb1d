package com.veldevel.ocp.service.ob.obsdk.factory;

import com.veldevel.ocp.obsdk.connector.ConnectionMode;
import com.veldevel.ocp.obsdk.operator.ResourceOperator;

import org.springframework.stereotype.Component;

@Component
public class SystemObOperatorFactory {

    public ResourceOperator createResourceOperator(Long obClusterId, ConnectionMode connectionMode) {
        throw new UnsupportedOperationException("OB stand-in");
    }
}
