/*
 * Splits URL-like text into query, path, host and host with port using plain string and regex
 * operations, stripping the query, the scheme and the port in a fixed order. Two helpers support
 * CORS handling by building an origin with the referrer's scheme and checking the request method.
 * Blank input gives null from the parsing methods.
 */
package iac.smoking.utils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpMethod;

public class URLUtils {

	private URLUtils() {}

	public static String getQuery(String s) {
		// Text without "?" is returned whole; "a?x=1" gives "x=1", while "a?" or "a?b?c" do not
		// split into exactly two parts and give "".
		String result = (s != null) && (s.trim().length() > 0) ? s.trim() : null;
		if (result != null && result.trim().length() > 0) {
			if (result.contains("?")) {
				String[] array = result.split("\\?");
				result = ((array == null) || (array.length != 2)) ? "" : array[1];
			}
		}
		return result;
	}

	private static String removeQueryString(String s) {
		final int indexQuery = s.indexOf("?");
		return indexQuery >= 0 ? s.substring(0, indexQuery) : s;
	}

	private static String removeProtocol(String s) {
		String result = s;
		// Every occurrence is removed, not only a leading one.
		if (result.contains("https://") || result.contains("http://"))
			result = result.replace("https://", "").replace("http://", "");
		return result;
	}

	private static String removePort(String s) {
		// Only a colon after the leading host part is removed, along with text up to the next
		// slash: "host:8080/a" becomes "host/a", and a string starting with "/" is unchanged.
		return s.replaceFirst("^([^/:]+):[^/]*", "$1");
	}

	public static String getPath(String s) {
		String result = s != null && s.trim().length() > 0 ? s.trim() : null;
		if (result != null) {
			result = removeQueryString(result);
			result = removeProtocol(result);
			result = removePort(result);
			if (!StringUtils.startsWith(result, "/")) {
				final int index = result.indexOf("/");
				result = index > 0 ? result.substring(index) : result;
			}
		}
		return result != null && result.trim().length() > 0 ? result.trim() : null;
	}

	public static String getHost(String s) {
		String result = (s != null) && (s.trim().length() > 0) ? s.trim() : null;
		if (result != null) {
			result = removeQueryString(result);
			result = removeProtocol(result);
			if (StringUtils.startsWith(result, "/")) {
				result = null;
			} else {
				final int index = result.indexOf("/");
				result = index > 0 ? result.substring(0, index) : result;
				result = removePort(result);
			}
		}
		return result != null && result.trim().length() > 0 ? result.trim() : null;
	}

	public static String getHostWithPort(String s) {
		String result = null;
		if (StringUtils.isNotBlank(s)) {
			result = s.trim();
			result = removeQueryString(result);
			result = removeProtocol(result);
			if (StringUtils.startsWith(result, "/")) {
				result = null;
			} else {
				final int index = result.indexOf("/");
				result = index > 0 ? result.substring(0, index) : result;
			}
		}
		return result;
	}

	/**
	 * @return Origin value with protocol.
	 */
	public static String getOriginForCors(String referer, String referrerHeader) {
		// Prefixes referer with the scheme found in referrerHeader, checking https first; if
		// neither scheme appears, referer is returned unchanged.
		if (referrerHeader.contains("https://")) {
			return "https://" + referer;
		}
		if (referrerHeader.contains("http://")) {
			return "http://" + referer;
		}
		return referer;
	}

	/**
	 * @return true if the request method is allowed by CORS policy.
	 */
	public static boolean isAllowedMethodForCors(String requestMethod) {
		// Matching ignores case; null or any other method, such as OPTIONS or HEAD, gives false.
		boolean put = HttpMethod.PUT.name().equalsIgnoreCase(requestMethod);
		boolean delete = HttpMethod.DELETE.name().equalsIgnoreCase(requestMethod);
		boolean get = HttpMethod.GET.name().equalsIgnoreCase(requestMethod);
		boolean post = HttpMethod.POST.name().equalsIgnoreCase(requestMethod);
		boolean patch = HttpMethod.PATCH.name().equalsIgnoreCase(requestMethod);
		return get || post || delete || put || patch;
	}
}
