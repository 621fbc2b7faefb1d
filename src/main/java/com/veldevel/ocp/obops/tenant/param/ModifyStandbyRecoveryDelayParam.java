/*
 * Request carrying the new recovery delay of a standby, in seconds.
 */
package com.veldevel.ocp.obops.tenant.param;

import lombok.Data;

@Data
public class ModifyStandbyRecoveryDelayParam {
    private Long recoveryDelaySeconds;
}
