package com.veldevel.ocp.service.util;

public final class VirtualAddressUtils {

    public static String getVirtualAddress(String vpcName, String ip) {
        throw new UnsupportedOperationException("OBProxy operations");
    }
}
