/*
 * Looks up one address of the host in HOST_IDS from ob_server and sends RESERVE_HOST with
 * SERVICE_NAME to the host agent there.
 */
package com.veldevel.ocp.service.task.business.host;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.AbstractUpgradeTask;
import com.veldevel.ocp.standin.HostAgent;

import org.springframework.jdbc.core.JdbcTemplate;

// HOST_IDS holds the host of this run, kept for the service SERVICE_NAME
public class ReserveHostTask extends AbstractUpgradeTask {

    @Override
    public Context run(Context context) {
        // HOST_IDS must hold a single id for Long.valueOf; LIMIT 1 keeps a host with several
        // servers to one row, and no row makes queryForObject throw
        // EmptyResultDataAccessException.
        String ip = BeanUtils.getBean(JdbcTemplate.class).queryForObject("SELECT ip FROM ob_server WHERE host_id = ?"
                + " LIMIT 1", String.class, Long.valueOf(context.get(ContextKey.HOST_IDS)));
        // The service name goes as the agent call's third argument, read unchanged from the
        // context.
        HostAgent.execute(ip, HostAgent.RESERVE_HOST, context.get(ContextKey.SERVICE_NAME));
        return context;
    }

    @Override
    public String getName() {
        return "Reserve host";
    }
}
