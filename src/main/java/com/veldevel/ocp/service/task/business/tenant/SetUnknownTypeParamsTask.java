/*
 * Applies the requested entries whose type is neither PARAMETER nor VARIABLE. A null type also
 * passes, because equals on the constants returns false for null. The predicate is the negation of
 * the one in SetObTenantParametersTask.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.obops.parameter.TenantParameterService;

// the parameters asked for whose type was not known, as parameters
public class SetUnknownTypeParamsTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        applyParameters(context, type -> !TenantParameterService.PARAMETER.equals(type)
                && !TenantParameterService.VARIABLE.equals(type));
        return context;
    }

    @Override
    public String getName() {
        return "Set unknown type params";
    }
}
