// Stand-in for the OB SDK (OceanBase can't run here): users of a tenant.
package com.veldevel.ocp.obsdk.accessor;

import com.veldevel.ocp.obsdk.accessor.user.model.ObUser;

import java.util.Optional;

public interface UserAccessor {
    Optional<ObUser> getUser(String username);

    void alterUserPassword(String username, String password);

    // creates it, or sets its password when it exists
    void createUser(String username, String password);
}
