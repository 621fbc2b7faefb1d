/*
 * Section types; RECOVERABLE is the only one defined.
 */
package com.veldevel.ocp.backup.enums;

public enum ObRecoverableSectionItemType {
    RECOVERABLE
}
