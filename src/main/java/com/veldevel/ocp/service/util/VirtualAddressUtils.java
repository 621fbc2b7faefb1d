package com.veldevel.ocp.service.util;

public final class VirtualAddressUtils {

    /**
     * Always throws; neither argument is read.
     */
    public static String getVirtualAddress(String vpcName, String ip) {
        // VpcService reports no VPC mode here (only the default network), so no caller reaches this
        throw new UnsupportedOperationException("no VPC in this program");
    }
}
