package com.veldevel.ocp.core.version.ob;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

// A full version is "<short version>-<release>", e.g. 4.2.1.0-100000102023101717.
@Getter
public class ObVersion {

    private final String fullVersion;

    public ObVersion(String version) {
        this.fullVersion = version;
    }

    public String getShortVersion() {
        return StringUtils.substringBefore(fullVersion, "-");
    }

    // A server's build version reads like 4.2.1.0_100000102023101717-a6e8c4(Oct 17 2023 ...).
    public static ObVersion fromBuildVersion(String buildVersion) {
        return new ObVersion(StringUtils.substringBefore(buildVersion, "-").replace('_', '-'));
    }
}
