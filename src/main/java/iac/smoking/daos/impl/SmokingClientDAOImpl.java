/*
 * Talks to a remote mock server over HTTP through RestTemplate. get fetches one mock by id from
 * url + "/api/get" and turns the reply into a MockDTO; putString posts a form to url +
 * "/api/putString" and reports whether the server answered 200. The base url and the mime service
 * are set once in the constructor and shared by both calls, and get uses the mime service to
 * choose a Content-Type from the id's extension. Each call builds its own RestTemplate, so no
 * client object is reused between calls.
 */
package iac.smoking.daos.impl;

import iac.smoking.daos.SmokingClientDAO;
import iac.smoking.services.SmokingMimeService;
import iac.smoking.services.model.MockDTO;
import iac.smoking.utils.SmokingUtils;
import iac.smoking.utils.StreamUtils;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class SmokingClientDAOImpl implements SmokingClientDAO {

    private static final Logger LOG = LoggerFactory.getLogger(SmokingClientDAOImpl.class);

    /**
     * The url.
     */
    protected final String url;

    /**
     * The mime service.
     */
    protected final SmokingMimeService mimeService;

    /**
     * Creates a client of server
     *
     * @param url The url.
     * @param mimeService The ext mime service.
     */
    public SmokingClientDAOImpl(String url, SmokingMimeService mimeService) {
        this.url = url;
        this.mimeService = mimeService;
    }

    /**
     * Converts to mockDTO
     *
     * @param id The id, not null.
     * @param responseEntity The response, not null.
     * @return The dto.
     */
    protected MockDTO toMockDTO(String id, ResponseEntity<Resource> responseEntity) {
        // Returns null when the reply has no body. If reading the body fails, the error is only
        // logged, and the DTO is still built with null data and the reply's status.
        HttpStatus status = responseEntity.getStatusCode();
        Resource resource = responseEntity.getBody();
        MockDTO mock = null;
        if (resource != null) {
            byte[] data = null;
            // Try-with-resources closes the body stream whether or not the read succeeds.
            try (final InputStream is = resource.getInputStream()) {
                data = StreamUtils.toByteArray(is);
            } catch (Exception e) {
                LOG.error("{}", e.getMessage());
            }
            mock = new MockDTO();
            mock.setId(id);
            mock.setStatus(status);
            mock.setData(data);
        }
        return mock;
    }

    @Override
    public MockDTO get(String id) {
        final String ext = SmokingUtils.getExt(id);
        final String mime = mimeService.getMime(ext);
        final RestTemplate restTemplate = new RestTemplate();
        final HttpHeaders headers = new HttpHeaders();
        // The Content-Type header is added only when the mime service returns a non-empty value,
        // so an id with an unknown extension is requested without one.
        if (StringUtils.isNoneEmpty(mime)) {
            headers.add("Content-Type", mime);
        }
        // The id is URL-encoded as UTF-8 so that characters such as spaces, '&' or '=' stay inside
        // the single id parameter; for example, "a b.json" is sent as "a+b.json".
        final URI getUrl = URI.create(url + "/api/get" + "?id=" + URLEncoder.encode(id, StandardCharsets.UTF_8));
        final HttpEntity<String> entity = new HttpEntity<>(headers);
        // With RestTemplate's default error handler, a 4xx or 5xx reply throws here, so toMockDTO
        // only ever sees the other statuses.
        final ResponseEntity<Resource> responseEntity = restTemplate.exchange(getUrl, HttpMethod.GET, entity, Resource.class);
        return toMockDTO(id, responseEntity);
    }

    @Override
    public boolean putString(String id, String data, int statusCode) {
        final RestTemplate restTemplate = new RestTemplate();
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        final String saveUrl = url + "/api/putString";
        // Each form field is added only when it carries a value: an empty id, empty data, or a
        // status code of zero or below is left out of the body entirely.
        final MultiValueMap<String, String> map = new LinkedMultiValueMap();
        if (StringUtils.isNotEmpty(id)) {
            map.add("id", id);
        }
        if (StringUtils.isNotEmpty(data)) {
            map.add("data", data);
        }
        if (statusCode > 0) {
            // The status code is sent as text, so 404 becomes the field value "404".
            map.add("statusCode", "" + statusCode);
        }
        final HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map, headers);
        final ResponseEntity<Void> responseEntity = restTemplate.exchange(saveUrl, HttpMethod.POST, entity, Void.class);
        final HttpStatus status = responseEntity.getStatusCode();
        // Only an exact 200 counts as success, so a 201 or 204 reply gives false, while 4xx and
        // 5xx replies throw before this line.
        return HttpStatus.OK.equals(status);
    }

}
