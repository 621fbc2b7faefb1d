package com.veldevel.ocp.obproxyops;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObLinkEntity;
import com.veldevel.ocp.obproxyops.param.ObLinkParam;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ObproxyOperationService {

    public List<ObLinkEntity> addObLinkForObproxy(Long obproxyClusterId, List<ObLinkParam> obLinks) {
        throw new UnsupportedOperationException("OBProxy operations");
    }
}
