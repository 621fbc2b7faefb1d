/*
 * Shortcuts that fetch the OcpClusterProperty and UserObOperatorFactory beans through BeanUtils,
 * so whichever context BeanUtils resolves supplies the instance.
 */
package com.veldevel.ocp.service.task.util;

import com.veldevel.ocp.core.config.OcpClusterProperty;
import com.veldevel.ocp.core.util.BeanUtils;

public class Beans {

    public static OcpClusterProperty ocpClusterProperty() {
        return BeanUtils.getBean(OcpClusterProperty.class);
    }

    public static UserObOperatorFactory userObOperatorFactory() {
        return BeanUtils.getBean(UserObOperatorFactory.class);
    }
}
