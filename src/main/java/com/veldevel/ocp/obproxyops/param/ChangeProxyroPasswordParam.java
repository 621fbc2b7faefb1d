/*
 * Request body carrying a single new proxyro password value.
 */
package com.veldevel.ocp.obproxyops.param;

import lombok.Data;

@Data
public class ChangeProxyroPasswordParam {
    private String proxyroPassword;
}
