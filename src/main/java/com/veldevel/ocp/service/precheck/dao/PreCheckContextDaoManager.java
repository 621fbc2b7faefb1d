/*
 * Spring component that sets the task id on pre-check context rows, matched by check id, through
 * one SQL update.
 */
package com.veldevel.ocp.service.precheck.dao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class PreCheckContextDaoManager {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public void updateTaskId(String checkId, Long taskId) {
        // Every row with this check id is updated; zero matching rows raises no error.
        jdbcTemplate.update("UPDATE pre_check_context SET task_id = ? WHERE check_id = ?", taskId, checkId);
    }
}
