/*
 * Lists package names for one file type, architecture and operating system.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.file.FileType;

import java.util.List;

public interface SoftwarePackageManager {

    List<String> getSoftwarePackageNamesByArchAndOs(FileType fileType, String architecture, String os);
}
