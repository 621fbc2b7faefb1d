package com.veldevel.ocp.obops.cluster.helper;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.service.task.util.Beans;

import org.apache.commons.lang3.StringUtils;

public final class JvmEnvServiceUtils {

    // a cluster whose Java extensions are enabled names the JDK of its hosts, which the new binaries use too
    public static void checkJvmDepsJavaExtensionsForUpgrade(Long clusterId, String destVersion) {
        ClusterOperator operator = Beans.userObOperatorFactory().createClusterOperator(clusterId);
        // Only a case-insensitive "true" triggers the check; any other value, or none, skips it.
        if ("true".equalsIgnoreCase(operator.getParameter("ob_enable_java_env"))) {
            // A blank java home fails; destVersion only fills the message.
            ExceptionUtils.illegalArgs(StringUtils.isNotBlank(operator.getParameter("ob_java_home")),
                    ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "ob_java_home", destVersion);
        }
    }
}
