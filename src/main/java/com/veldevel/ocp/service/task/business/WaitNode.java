/*
 * Same pass-through and 60 timeout as StartNode, named Wait.
 */
package com.veldevel.ocp.service.task.business;

public class WaitNode extends StartNode {

    @Override
    public String getName() {
        return "Wait";
    }
}
