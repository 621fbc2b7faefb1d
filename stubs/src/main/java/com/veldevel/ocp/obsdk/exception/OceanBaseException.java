// Stand-in for the OB SDK (OceanBase can't run here): an error reported by OB.
package com.veldevel.ocp.obsdk.exception;

public class OceanBaseException extends RuntimeException {

    public OceanBaseException(String message) {
        super(message);
    }
}
