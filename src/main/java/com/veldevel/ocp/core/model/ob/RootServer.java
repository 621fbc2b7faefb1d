package com.veldevel.ocp.core.model.ob;

import lombok.Data;

@Data
public class RootServer {
    private String svrIp;
    private Integer sql_port;
}
