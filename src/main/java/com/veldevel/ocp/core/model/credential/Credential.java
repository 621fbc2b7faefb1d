package com.veldevel.ocp.core.model.credential;

import lombok.Data;

@Data
public class Credential {
    private ObJdbcSecret obJdbcSecret;
}
