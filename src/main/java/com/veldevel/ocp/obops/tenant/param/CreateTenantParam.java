package com.veldevel.ocp.obops.tenant.param;

import lombok.Data;

/**
 * Only a holder of nested parameter classes.
 */
public class CreateTenantParam {

    @Data
    public static class ZoneParam {
        private String name;
    }

    @Data
    public static class ParameterParam {
        private String name;
        private String value;
        // TenantParameterService.PARAMETER, VARIABLE or UNKNOWN, as typed for the tenant's OB version
        private String type;
    }
}
