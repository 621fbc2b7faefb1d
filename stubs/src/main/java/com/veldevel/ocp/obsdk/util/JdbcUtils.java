// Stand-in for the OB SDK (OceanBase can't run here): JDBC helpers.
package com.veldevel.ocp.obsdk.util;

public class JdbcUtils {
    public static String getJdbcUrl(String host, Integer port, String database, boolean allowMultiQueries) {
        return "jdbc:mariadb://" + host + ":" + port + "/" + database + "?allowMultiQueries=" + allowMultiQueries;
    }
}
