/*
 * Derives lookup ids for stored entries from request parts, ordered from most to least specific,
 * and parses simple query strings and URI paths.
 */
package iac.smoking.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SmokingClientUtils {

	private SmokingClientUtils() {
	}

	/**
	 * Joins items with underscores and adds an id at each step. For example, ext "json" with "a",
	 * "b", "c" gives a_b_c.json, a_b.json, a.json.
	 */
	public static List<String> getSmokingIdListByParams(String ext, String... items) {
		List<String> smokingIdList = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			if (sb.length() > 0) {
				sb.append("_");
			}
			sb.append(item);
			smokingIdList.add(sb.toString() + "." + ext);
		}
		// Most specific id first
		Collections.reverse(smokingIdList);
		return smokingIdList;
	}

	/**
	 * Splits the dotted uri and rejoins it with dots, so "a.b.c" gives a.b.c.json, a.b.json,
	 * a.json.
	 */
	public static List<String> getSmokingIdListByPathParams(String ext, String uri) {
		List<String> smokingIdList = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		String[] items = uri.split("\\.");
		for (String item : items) {
			if (sb.length() > 0) {
				sb.append(".");
			}
			sb.append(item);
			smokingIdList.add(sb.toString() + "." + ext);
		}
		// Most specific id first
		Collections.reverse(smokingIdList);
		return smokingIdList;
	}

	/**
	 * Keeps only pairs that split into exactly two parts on "=", so "a=1&b=&c=x=y" gives just a=1.
	 * Values are not URL-decoded, and a repeated name keeps its last value.
	 */
	public static Map<String, String> queryStringToParamsMap(String queryString) {
		Map<String, String> map = new HashMap<String, String>();
		String[] array = queryString != null ? queryString.split("\\&") : null;
		if (array != null) {
			for (String entry : array) {
				String[] aux = entry.split("=");
				if (aux != null && aux.length == 2) {
					String key = aux[0];
					String value = aux[1];
					map.put(key, value);
				}
			}
		}
		return map;
	}

	/**
	 * Turns slashes into dots and drops one leading dot, so "/api/users" gives "api.users"; blank
	 * input gives "".
	 */
	public static String uriToString(String uri) {
		String aux = uri;
		if (StringUtils.isNotBlank(aux)) {
			aux = aux.trim().replace("/", ".");
			if (aux.startsWith(".")) {
				aux = aux.substring(1);
			}
		}
		return StringUtils.isNotBlank(aux) ? aux : "";
	}

	/**
	 * Removes every occurrence of serviceUri, then one slash at each end, so "/smoking/a/b/" with
	 * "/smoking" gives "a/b".
	 */
	public static String getSmokingId(String httpUri, String serviceUri) {
		String id = httpUri.replace(serviceUri, "");
		if (id.startsWith("/")) {
			id = id.substring(1);
		}
		if (id.endsWith("/")) {
			id = id.substring(0, id.length() - 1);
		}
		return id;
	}
}
