/*
 * Declares a keyed strategy that turns a request's method, path, query and body into candidate
 * mock ids.
 */
package iac.smoking.services;

import java.util.List;

public interface SmokingIdService {
    String getId();
    List<String> getSmokingId(String method, String path, String queryString, byte[] body);
}
