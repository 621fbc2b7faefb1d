/*
 * A pass flag that starts true and a list of messages, which ObClusterPreCheckResult.put fills.
 */
package com.veldevel.ocp.obops.common.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CheckResult {
    private boolean valid = true;
    private List<String> messages = new ArrayList<>();
}
