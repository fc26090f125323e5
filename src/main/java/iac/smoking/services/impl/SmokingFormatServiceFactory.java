/*
 * Indexes formatters by the extension each reports, so a caller can fetch the formatter for a file
 * type.
 */
package iac.smoking.services.impl;

import iac.smoking.services.SmokingFormatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class SmokingFormatServiceFactory {
    protected Map<String, SmokingFormatService> map;

    public SmokingFormatServiceFactory(List<SmokingFormatService> list) {
        this.map = new HashMap<>();
        if (!CollectionUtils.isEmpty(list)) {
            for (SmokingFormatService formatService : list) {
                // A later formatter with the same extension replaces an earlier one.
                this.map.put(formatService.getExt(), formatService);
            }
        }
    }

    /**
     * A blank, null or unknown extension gives null; matching is exact and case-sensitive.
     */
    public SmokingFormatService get(String ext) {
        return StringUtils.isNotBlank(ext) ? this.map.get(ext) : null;
    }
}
