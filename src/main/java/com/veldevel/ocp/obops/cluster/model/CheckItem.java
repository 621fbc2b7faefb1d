/*
 * One check outcome: whether it passed, the i18n key of its message and the arguments for that
 * message.
 */
package com.veldevel.ocp.obops.cluster.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CheckItem {
    private boolean valid;
    private String i18nKey;
    private Object[] args;
}
