/*
 * Request holding one switchover entry per tenant for a batch switchover.
 */
package com.veldevel.ocp.obops.tenant.param;

import java.util.List;

import lombok.Data;

@Data
public class BatchSwitchoverTenantParam {
    private List<SwitchoverObTenantParam> tenantParamList;
}
