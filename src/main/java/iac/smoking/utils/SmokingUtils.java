/*
 * Static helpers for file-like ids: extension extraction, MIME lookup through one shared mime
 * service, upload reading and status-code parsing. Failures are logged and returned as null rather
 * than thrown.
 */
package iac.smoking.utils;

import iac.smoking.services.SmokingMimeService;
import iac.smoking.services.impl.SmokingMimeServiceImpl;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.multipart.MultipartFile;

public class SmokingUtils {

	private static final Logger LOG = LoggerFactory.getLogger(SmokingUtils.class);

	private static final SmokingMimeService mimeService = new SmokingMimeServiceImpl();

	private SmokingUtils() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Takes the text after the last dot, so "a.b.json" gives "json". A dot only at the start, as
	 * in ".json", or no dot at all gives "".
	 */
	public static String getExt(String id) {
		String ext = "";
		if (id != null) {
			int index = id.lastIndexOf(".");
			ext = index > 0 ? id.substring(index).replace(".", "") : "";
		}
		return ext;
	}

	public static boolean isBinary(String ext) {
		return !mimeService.isText(ext);
	}

	public static boolean isText(String ext) {
		return mimeService.isText(ext);
	}

	/**
	 * Returns null for a blank id, for an extension with no MIME type, or for a MIME string that
	 * fails to parse.
	 */
	public static MediaType getMediaType(String id) {
		MediaType mediaType = null;
		try {
			LOG.debug("getMediaType:id={}", id);
			if (StringUtils.isNotBlank(id)) {
				String ext = SmokingUtils.getExt(id);
				String mime = mimeService.getMime(ext);
				if (StringUtils.isNotBlank(mime)) {
					mediaType = MediaType.parseMediaType(mime);
				}
			}
		} catch (Exception e) {
			LOG.error("getMediaType:error={}", e.getMessage());
		}
		return mediaType;
	}

	/**
	 * Returns null when the file is null or cannot be read.
	 */
	public static byte[] getFileContent(MultipartFile file) {
		byte[] data = null;
		try {
			data = file != null ? file.getBytes() : null;
		} catch (IOException e) {
			LOG.error("error={}", e.getMessage());
		}
		return data;
	}

	/**
	 * Unparseable or null text becomes 0, which resolve does not match, so the result is null;
	 * "404" gives NOT_FOUND.
	 */
	public static HttpStatus toHttpStatus(String statusCode) {
		int status = NumberUtils.toInt(statusCode);
		return toHttpStatus(status);
	}

	public static HttpStatus toHttpStatus(int statusCode) {
		HttpStatus status = null;
		try {
			status = HttpStatus.resolve(statusCode);
		} catch (Exception e) {
			LOG.error("error={}", e.getMessage());
		}
		return status;
	}
}
