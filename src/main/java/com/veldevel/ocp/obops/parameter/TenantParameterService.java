/*
 * Normalizes parameters given for a new tenant: names are lower-cased, and each parameter is
 * tagged as a parameter, a variable or unknown according to the cluster version and its name
 * prefix.
 */
package com.veldevel.ocp.obops.parameter;

import com.veldevel.ocp.obops.tenant.param.CreateTenantParam;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class TenantParameterService {
    public static final String PARAMETER = "PARAMETER";
    public static final String VARIABLE = "VARIABLE";
    public static final String UNKNOWN = "UNKNOWN";

    // OB names parameters in lower case
    public void fixCreateTenantParameters(String obFullVersion, List<CreateTenantParam.ParameterParam> parameters) {
        // A null list does nothing. The root locale keeps the lowering independent of the server's
        // default locale, so a name such as TIMEZONE becomes timezone even under a Turkish locale.
        CollectionUtils.emptyIfNull(parameters).forEach(p -> p.setName(p.getName().toLowerCase(Locale.ROOT)));
    }

    // from 4.0 on, the tenant's system variables are the ob_ names and the rest its parameters; before, unknown
    public void setTypeForCreateTenantParameters(List<CreateTenantParam.ParameterParam> parameters,
            String obFullVersion) {
        boolean typed = ObSdkUtils.versionAfter(obFullVersion, "4.0.0.0");
        // Example: on 4.2, ob_query_timeout becomes VARIABLE and max_connections PARAMETER; on 3.2
        // both become UNKNOWN. The prefix test lower-cases its own copy of the name, so it gives
        // the same answer whether or not fixCreateTenantParameters has run.
        CollectionUtils.emptyIfNull(parameters).forEach(p -> p.setType(!typed ? UNKNOWN
                : p.getName().toLowerCase(Locale.ROOT).startsWith("ob_") ? VARIABLE : PARAMETER));
    }
}
