/*
 * Kinds of file; OB_SERVER_INSTALL_PACKAGE is the only one defined.
 */
package com.veldevel.ocp.core.constant.file;

public enum FileType {
    OB_SERVER_INSTALL_PACKAGE
}
