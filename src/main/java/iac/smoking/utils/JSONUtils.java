/*
 * Wraps one shared Jackson ObjectMapper for converting objects to and from JSON text. The methods
 * log parsing or writing errors and return null or false instead of throwing, so callers check
 * results rather than catch exceptions.
 */
package iac.smoking.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONUtils {

	private static final Logger LOG = LoggerFactory.getLogger(JSONUtils.class);

	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		// The second inclusion call replaces the first, so NON_EMPTY leaves out null and empty
		// values such as "" or []. An invalid subtype id met while reading does not fail the read.
		MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		MAPPER.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		MAPPER.disable(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE);
	}

	private JSONUtils() {
		throw new IllegalStateException("Utility class");
	}

	public static String toJSON(Object object) {
		String json = null;
		if (object != null) {
			try {
				json = MAPPER.writeValueAsString(object);
			} catch (Exception e) {
				LOG.error("toJson={}", e.getMessage());
			}
		}
		return json;
	}

	/**
	 * A String argument is parsed as JSON and re-indented, so {"a":1} comes back on several lines,
	 * and invalid JSON text gives null. Other objects are serialized with the default pretty
	 * printer.
	 */
	public static String toPrettyJSON(Object object) {
		String json = null;
		if (object != null) {
			try {
				if (object instanceof String) {
					json = MAPPER.readTree((String) object).toPrettyString();
				} else {
					json = MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(object);
				}
			} catch (Exception e) {
				LOG.error("toPrettyJson={}", e.getMessage());
			}
		}
		return json;
	}

	/**
	 * Returns true when the text parses as a JSON value; a parse failure is logged as an error and
	 * gives false.
	 */
	public static boolean isJSON(String data) {
		boolean ok = false;
		try {
			MAPPER.readTree(data);
			ok = true;
		} catch (IOException e) {
			LOG.error("isJson={}", e.getMessage());
		}
		return ok;
	}

	/**
	 * Blank input or a null target type returns null without parsing.
	 */
	public static <T> T fromJSON(final String json, final Class<T> clazz) {
		T result = null;
		if (StringUtils.isNotBlank(json) && clazz != null) {
			try {
				result = MAPPER.readValue(json, clazz);
			} catch (Exception e) {
				LOG.error("fromJson={}", e.getMessage());
			}
		}
		return result;
	}

	public static <T> T fromJSON(final String json, final TypeReference<T> typeReference) {
		T result = null;
		if (StringUtils.isNotBlank(json) && typeReference != null) {
			try {
				result = MAPPER.readValue(json, typeReference);
			} catch (Exception e) {
				LOG.error("fromJson={}", e.getMessage());
			}
		}
		return result;
	}
}
