/*
 * Collects the build's git metadata from the GitProperties bean and stores it as a JSON string in
 * the task context, where the remote caller can read it back as the call's result.
 */
package com.veldevel.ocp.ha.mc.operation.task.demo;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.BeanUtils;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.info.GitProperties;

@Slf4j
public class DemoLocalTask implements Subtask {

    protected GitProperties gitProperties;

    /**
     * The bean is fetched once, at construction, so a GitProperties bean must already be available
     * when this task is created.
     */
    public DemoLocalTask() {
        gitProperties = BeanUtils.getBean(GitProperties.class);
    }

    @Override
    public String getName() {
        return "A local task demo";
    }

    @Override
    public int getDefaultTimeout() {
        return 300;
    }

    @Override
    public Context run(Context c) {
        Map<String, Object> gitInfo = new HashMap<>();
        gitInfo.put("branch", gitProperties.getBranch());
        gitInfo.put("commitId", gitProperties.getCommitId());
        gitInfo.put("shortCommitId", gitProperties.getShortCommitId());
        // The commit instant is shifted into the JVM's default time zone, so the same commit is
        // written with a different offset on hosts in different zones.
        gitInfo.put("commitTime", OffsetDateTime.ofInstant(gitProperties.getCommitTime(), ZoneId.systemDefault()));
        log.info("gitInfo={}", gitInfo);
        // DemoRemoteTask reads this same key from the task context in isSuccessful and
        // executeAfterSuccess.
        c.put(ContextKey.MC_OPERATION_REMOTE_CALL_RESULT_JSON, JsonUtils.toJsonString(gitInfo));
        return c;
    }

    @Override
    public Context rollback(Context c) {
        return c;
    }

    @Override
    public void cancel() {}
}
