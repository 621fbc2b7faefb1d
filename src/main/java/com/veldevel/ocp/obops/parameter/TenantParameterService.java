package com.veldevel.ocp.obops.parameter;

import com.veldevel.ocp.obops.tenant.param.CreateTenantParam;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TenantParameterService {

    public void fixCreateTenantParameters(String obFullVersion, List<CreateTenantParam.ParameterParam> parameters) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public void setTypeForCreateTenantParameters(List<CreateTenantParam.ParameterParam> parameters,
            String obFullVersion) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }
}
