// Stand-in for the OB SDK (OceanBase can't run here): failure to connect to OB.
package com.veldevel.ocp.obsdk.exception;

public class ConnectorInitFailedException extends RuntimeException {
    public ConnectorInitFailedException(String message) {
        super(message);
    }
}
