/*
 * Pretty-prints XML text for the xml extension.
 */
package iac.smoking.services.impl;

import iac.smoking.services.SmokingFormatService;
import iac.smoking.utils.XMLUtils;

import org.apache.commons.lang3.StringUtils;

public class SmokingFormatServiceXML implements SmokingFormatService {
    public String format(String content) {
        String formatted = XMLUtils.formatXml(content);
        // A blank result from the formatter falls back to the original content so nothing is lost.
        return StringUtils.isNotBlank(formatted) ? formatted : content;
    }

    public String getExt() {
        return "xml";
    }
}
