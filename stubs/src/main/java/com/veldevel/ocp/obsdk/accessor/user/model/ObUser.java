// Stand-in for the OB SDK (OceanBase can't run here): a database user of a tenant.
package com.veldevel.ocp.obsdk.accessor.user.model;

public class ObUser {
}
