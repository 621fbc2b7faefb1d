/*
 * This program's own OCP cluster register status, as read from its local status row.
 */
package com.veldevel.ocp.core.mc.management.model;

import com.veldevel.ocp.core.mc.enums.RegisterStatus;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class LocalOcpClusterStatus {
    private RegisterStatus registerStatus;
}
