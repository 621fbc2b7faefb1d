package com.veldevel.ocp.compute.vpc;

import org.springframework.stereotype.Service;

// Hosts here share one default network: no VPC is reached through the SOCKS proxy.
@Service
public class VpcServiceImpl implements VpcService {

    @Override
    public boolean checkLegalVpcMode(Long vpcId) {
        // Always false for any id, including null.
        return false;
    }

    @Override
    public Vpc findVpcById(Long vpcId) {
        // Echoes the given id, even null, without any lookup.
        return new Vpc(vpcId, "default");
    }
}
