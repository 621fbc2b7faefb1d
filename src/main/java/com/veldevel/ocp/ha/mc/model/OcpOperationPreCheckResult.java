package com.veldevel.ocp.ha.mc.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class OcpOperationPreCheckResult {

    private Long ocpClusterId;
    private String ocpClusterName;
    private Boolean leaderConnectable;
    private Boolean existObClusterInRemote;
    // one localized message per failed check; empty when every check passed
    private List<String> errorMessages = new ArrayList<>();

    /**
     * Adds in call order and keeps duplicates. Fails when setErrorMessages has replaced the list
     * with null.
     */
    public void putErrorMessage(String message) {
        errorMessages.add(message);
    }
}
