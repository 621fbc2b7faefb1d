/*
 * Service name states; VALID is the only constant, for which isValid is true.
 */
package com.veldevel.ocp.core.constant.ob.tenant;

public enum ServiceNameStatus {
    VALID;

    public boolean isValid() {
        return this == VALID;
    }
}
