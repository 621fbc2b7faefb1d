// Stand-in for the platform's sign-in service: answers a fixed local user.
package com.veldevel.ocp.core.security;

import org.springframework.stereotype.Component;

@Component
public class AuthenticationFacade {

    public String currentUserName() {
        return "admin";
    }
}
