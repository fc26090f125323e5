/*
 * Intercepts outgoing Spring client requests and answers them from a stored mock when an enabled
 * one matches, otherwise forwards the call and may record the real reply. The request's method,
 * path, query and body go to SmokingAOPService for lookup; an enabled mock skips the network call
 * and is wrapped in a SmokingClientHttpResponse, while a missing or disabled one lets execution
 * run and then saveMock may store the response.
 */
package iac.smoking.interceptors;

import iac.smoking.services.SmokingAOPService;
import iac.smoking.services.model.MockDTO;
import iac.smoking.utils.StreamUtils;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class SmokingInterceptor implements ClientHttpRequestInterceptor {
    private static final Logger LOG = LoggerFactory.getLogger(SmokingInterceptor.class);

    /**
     * Recording is off unless the iac.smoking.save property is true.
     */
    @Value("${iac.smoking.save:false}")
    protected boolean save;

    protected SmokingAOPService smokingAopService;

    public SmokingInterceptor(SmokingAOPService smokingAopService) {
        this.smokingAopService = smokingAopService;
    }

    /**
     * Stores the real response only when saving is on and the lookup gave a mock with a non-blank
     * id; the stored mock is marked disabled, so later calls still reach the server until it is
     * enabled.
     */
    protected void saveMock(MockDTO mock, ClientHttpResponse response) {
        if (save) {
            String smokingId = mock != null ? mock.getId() : null;
            if (StringUtils.isNotBlank(smokingId)) {
                try {
                    byte[] data = StreamUtils.toByteArray(response.getBody());
                    mock.setData(data);
                    mock.setDisabled(true);
                    mock.setStatus(response.getStatusCode());
                    smokingAopService.saveMockDTO(mock);
                } catch (IOException e) {
                    LOG.error("error={}", e.getMessage());
                }
            }
        }
    }

    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        ClientHttpResponse response = null;
        String path = request.getURI().getPath();
        HttpMethod httpMethod = request.getMethod();
        // A null method becomes an empty string for the lookup.
        String method = (httpMethod != null) ? httpMethod.name() : "";
        String queryString = request.getURI().getQuery();
        LOG.debug("intercept={}", path);
        MockDTO mock = smokingAopService.getMockDTO(method, path, queryString, body);
        // A null lookup result, when lookup is turned off or no id service matches the path, falls
        // through to the real call just like a disabled mock.
        boolean mockOk = mock != null && !mock.isDisabled();
        if (mockOk) {
            response = new SmokingClientHttpResponse(mock.getData(), mock.getStatus());
        } else {
            response = execution.execute(request, body);
            saveMock(mock, response);
        }
        return response;
    }
}
