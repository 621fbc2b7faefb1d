package com.veldevel.ocp.service.credential;

import com.veldevel.ocp.core.model.credential.Credential;
import com.veldevel.ocp.service.credential.param.SearchCredentialParam;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CredentialService {

    public List<Credential> listCredentials(SearchCredentialParam param) {
        throw new UnsupportedOperationException("OB stand-in");
    }

    public String acquireObPassword(String clusterName, String tenantName, String username) {
        throw new UnsupportedOperationException("OB stand-in");
    }
}
