// Stand-in for the host agents on OB hosts: records each command per host and applies its effect to the stand-in OB clusters.
package com.veldevel.ocp.standin;

import static com.veldevel.ocp.standin.ObStandin.jdbc;

public final class HostAgent {
    // args: the version of the new binary, which the host's OB servers then report
    public static final String UPGRADE_BINARY = "UPGRADE_BINARY";
    // the agent reloads its config (e.g. the cluster name it reports)
    public static final String REFRESH_CONFIG = "REFRESH_CONFIG";
    // args: the script and its arguments (an upgrade script run on the host)
    public static final String RUN_SCRIPT = "RUN_SCRIPT";
    // args: the files removed (e.g. those an upgrade placed)
    public static final String CLEAN_FILES = "CLEAN_FILES";
    // args: the service the host is kept for
    public static final String RESERVE_HOST = "RESERVE_HOST";

    private HostAgent() {
    }

    public static void execute(String host, String command, String args) {
        jdbc().update("INSERT INTO host_agent_command (host, command, args) VALUES (?, ?, ?)", host, command, args);
        if (UPGRADE_BINARY.equals(command)) {
            jdbc().update("UPDATE ob_server SET version = ? WHERE svr_ip = ?", args, host);
        }
    }
}
