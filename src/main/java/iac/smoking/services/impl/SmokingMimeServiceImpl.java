/*
 * Maps file extensions to MIME types using two properties resources loaded once at construction:
 * one listing known types and one whose keys mark text types. Lookups trim and lowercase the
 * extension, so only lower-case keys in the resources can match.
 */
package iac.smoking.services.impl;

import iac.smoking.services.SmokingMimeService;
import iac.smoking.utils.StreamUtils;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmokingMimeServiceImpl implements SmokingMimeService {
    private static final Logger LOG = LoggerFactory.getLogger(SmokingMimeServiceImpl.class);
    private static final String SMOKING_MIME = "smoking.mime.properties";
    private static final String SMOKING_MIME_TEXT = "smoking.mime.text.properties";
    protected Properties mimes;
    protected Properties textMimes;

    public SmokingMimeServiceImpl() {
        this.mimes = StreamUtils.toProperties(SMOKING_MIME);
        this.textMimes = StreamUtils.toProperties(SMOKING_MIME_TEXT);
        // Logs each known extension with its type and whether the text list also names it; nothing
        // is changed here.
        for (String key : mimes.stringPropertyNames()) {
            String textMime = textMimes.getProperty(key);
            String value = mimes.getProperty(key);
            LOG.info("{}={}:isText={}", key, value, (textMime != null));
        }
    }

    public String getMime(String ext) {
        return (StringUtils.isNotBlank(ext)) ? this.mimes.getProperty(ext.trim().toLowerCase()) : null;
    }

    public boolean isText(String ext) {
        String mime = (StringUtils.isNotBlank(ext)) ? this.textMimes.getProperty(ext.trim().toLowerCase()) : null;
        // Only presence in the text list matters, not the value stored there, so an extension
        // missing from the main list can still count as text.
        return mime != null;
    }
}
