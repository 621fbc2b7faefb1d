// Stand-in for the OB SDK's tenant accessors: standby and user access to a tenant of a stand-in OB cluster.
package com.veldevel.ocp.standin;

import com.veldevel.ocp.obsdk.accessor.ObAccessor;
import com.veldevel.ocp.obsdk.accessor.StandbyAccessor;
import com.veldevel.ocp.obsdk.accessor.UserAccessor;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObAccessPoint;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogStream;
import com.veldevel.ocp.obsdk.accessor.user.model.ObUser;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

// Opening one is the login check; methods no task calls yet throw.
@RequiredArgsConstructor
public class StandinObAccessor implements ObAccessor, StandbyAccessor, UserAccessor {
    private final StandinObConnector connector;

    @Override
    public StandbyAccessor standby() {
        return this;
    }

    @Override
    public UserAccessor user() {
        return this;
    }

    @Override
    public List<ObAccessPoint> getTenantAccessPoint() {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public List<ObLogStream> getTenantLogStream() {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public List<ObLogStream> getTenantLogStreamHistory() {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public void startLogTransport() {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public void suspendLogTransport() {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public void verifySwitchoverToStandby() {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public Optional<ObUser> getUser(String username) {
        throw new UnsupportedOperationException("OB stand-in");
    }

    @Override
    public void alterUserPassword(String username, String password) {
        ObStandin.jdbc().update("UPDATE ob_user SET password = ? WHERE cluster_id = ? AND tenant_id = ? AND username = ?",
            password, connector.getClusterId(), connector.getTenantId(), username);
    }
}
