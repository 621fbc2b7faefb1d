/*
 * Per-VPC id lookups: a mode check and fetching the VPC.
 */
package com.veldevel.ocp.compute.vpc;

public interface VpcService {

    boolean checkLegalVpcMode(Long vpcId);

    Vpc findVpcById(Long vpcId);
}
