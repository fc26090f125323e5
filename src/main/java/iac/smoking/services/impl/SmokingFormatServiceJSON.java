/*
 * Pretty-prints JSON text for the json extension.
 */
package iac.smoking.services.impl;

import iac.smoking.services.SmokingFormatService;
import iac.smoking.utils.JSONUtils;

import org.apache.commons.lang3.StringUtils;

public class SmokingFormatServiceJSON implements SmokingFormatService {
    public String format(String content) {
        String formatted = JSONUtils.toPrettyJSON(content);
        // A blank result from the formatter falls back to the original content so nothing is lost.
        return StringUtils.isNotBlank(formatted) ? formatted : content;
    }

    public String getExt() {
        return "json";
    }
}
