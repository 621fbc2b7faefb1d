/*
 * Immutable event holding one operator user name; Lombok @Value generates its accessors and
 * equality.
 */
package com.veldevel.ocp.service.obproxy.event;

import lombok.Value;

@Value
public class ResetAllProxyIdEvent {
    String operatorUserName;
}
