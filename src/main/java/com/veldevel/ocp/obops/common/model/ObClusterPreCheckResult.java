/*
 * Wraps one CheckResult that accumulates check outcomes.
 */
package com.veldevel.ocp.obops.common.model;

import lombok.Data;

@Data
public class ObClusterPreCheckResult {
    private CheckResult result = new CheckResult();

    public void put(boolean valid, String message) {
        // The flag is combined with AND, so once any call passes false the result stays invalid;
        // every message is kept, passing or not.
        result.setValid(result.isValid() && valid);
        result.getMessages().add(message);
    }
}
