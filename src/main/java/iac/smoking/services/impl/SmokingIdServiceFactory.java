/*
 * Indexes id services by their getId key, which SmokingAOPServiceImpl matches against request
 * paths and their prefixes.
 */
package iac.smoking.services.impl;

import iac.smoking.services.SmokingIdService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class SmokingIdServiceFactory {
    protected Map<String, SmokingIdService> map;

    public SmokingIdServiceFactory(List<SmokingIdService> list) {
        this.map = new HashMap<>();
        if (!CollectionUtils.isEmpty(list)) {
            for (SmokingIdService smokingIdService : list) {
                // With duplicate keys the last service in the list wins.
                this.map.put(smokingIdService.getId(), smokingIdService);
            }
        }
    }

    public SmokingIdService getSmokingIdService(String id) {
        // A blank key returns null without a lookup; other keys must match exactly.
        return StringUtils.isNotBlank(id) ? this.map.get(id) : null;
    }
}
