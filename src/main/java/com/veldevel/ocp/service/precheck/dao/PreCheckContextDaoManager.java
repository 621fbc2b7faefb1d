package com.veldevel.ocp.service.precheck.dao;

import org.springframework.stereotype.Component;

@Component
public class PreCheckContextDaoManager {

    public void updateTaskId(String checkId, Long taskId) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
