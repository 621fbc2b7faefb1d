package com.veldevel.ocp.obproxyops;

import com.veldevel.ocp.common.lang.Pair;
import com.veldevel.ocp.core.mc.operation.model.McObproxyClusterKey;
import com.veldevel.ocp.obproxyops.param.ObLinkParam;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class McObProxyAdapter {

    public Pair<List<ObLinkParam>, List<ObLinkParam>> splitObLinkParm(List<ObLinkParam> obLinks) {
        throw new UnsupportedOperationException("OBProxy operations");
    }

    public void batchSaveMcObLink(List<McObproxyClusterKey> remoteKeys, List<ObLinkParam> obLinks) {
        throw new UnsupportedOperationException("OBProxy operations");
    }

    public void saveMcObLinks(Long obproxyClusterId, List<ObLinkParam> remoteObLinks) {
        throw new UnsupportedOperationException("OBProxy operations");
    }
}
