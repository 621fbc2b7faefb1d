/*
 * Stores the OB links of one local OBProxy cluster as ObLinkEntity rows in a single saveAll call.
 */
package com.veldevel.ocp.obproxyops;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObLinkEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.repository.ObLinkRepository;
import com.veldevel.ocp.obproxyops.param.ObLinkParam;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ObproxyOperationService {

    @Resource
    private ObLinkRepository obLinkRepository;

    /**
     * Only each link's cluster name is stored, and its obClusterId is not copied; names are not
     * checked for duplicates here.
     */
    public List<ObLinkEntity> addObLinkForObproxy(Long obproxyClusterId, List<ObLinkParam> obLinks) {
        return obLinkRepository.saveAll(obLinks.stream().map(link -> {
            ObLinkEntity entity = new ObLinkEntity();
            entity.setObproxyClusterId(obproxyClusterId);
            entity.setObClusterName(link.getClusterName());
            return entity;
        }).collect(Collectors.toList()));
    }
}
