/*
 * Looks up one address of the host in HOST_IDS from ob_server and tells the host agent at that
 * address to refresh its config.
 */
package com.veldevel.ocp.service.task.business.host;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;
import com.veldevel.ocp.standin.HostAgent;

import org.springframework.jdbc.core.JdbcTemplate;

public class RefreshAgentConfigTask extends AbstractObSwitchoverTask {

    // HOST_IDS holds the host of this run; its address is the one its OB servers list
    @Override
    public Context run(Context context) {
        // HOST_IDS must hold a single id, since Long.valueOf takes one number; LIMIT 1 lets a host
        // with several servers still give one row, and no row makes queryForObject throw
        // EmptyResultDataAccessException.
        String ip = BeanUtils.getBean(JdbcTemplate.class).queryForObject("SELECT ip FROM ob_server WHERE host_id = ?"
                + " LIMIT 1", String.class, Long.valueOf(context.get(ContextKey.HOST_IDS)));
        // Null goes as the third argument, where ReserveHostTask passes a service name.
        HostAgent.execute(ip, HostAgent.REFRESH_CONFIG, null);
        return context;
    }

    @Override
    public String getName() {
        return "Refresh agent config";
    }
}
