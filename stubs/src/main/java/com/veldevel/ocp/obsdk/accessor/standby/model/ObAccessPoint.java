// Stand-in for the OB SDK (OceanBase can't run here): an access point of a tenant.
package com.veldevel.ocp.obsdk.accessor.standby.model;

public class ObAccessPoint {
}
