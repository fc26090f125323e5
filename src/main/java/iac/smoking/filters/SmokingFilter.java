/*
 * Servlet filter that answers a request from a stored mock when an enabled one matches; otherwise
 * it lets the request through and can record the real response as a new mock. doFilterInternal
 * takes the body from the attribute set by SmokingRequestBodyFilter, or wraps the request itself.
 * It then asks SmokingAOPService for a MockDTO by method, URI, query string and body, and either
 * prints that mock or passes the request down the chain inside a ContentCachingResponseWrapper.
 * After the chain, saveMock can store the captured status and body, and print adds CORS headers
 * for cross-origin referers.
 */
package iac.smoking.filters;

import iac.smoking.services.SmokingAOPService;
import iac.smoking.services.model.MockDTO;
import iac.smoking.utils.SmokingUtils;
import iac.smoking.utils.StreamUtils;
import iac.smoking.utils.URLUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * Smoking filter. Finds mock response by url, method and data.
 */
public class SmokingFilter extends OncePerRequestFilter {

    private static final Logger LOG = LoggerFactory.getLogger(SmokingFilter.class);

    /**
     * It saves responses if it is true.
     */
    @Value("${iac.smoking.save:false}")
    protected boolean save;

    /**
     * The smoking aop service.
     */
    protected SmokingAOPService smokingAopService;

    /**
     * Creates filter.
     *
     * @param smokingAopService The smoking aop service.
     */
    public SmokingFilter(final SmokingAOPService smokingAopService) {
        this.smokingAopService = smokingAopService;
    }

    /**
     * Adds cors by request.
     *
     * @param request The request.
     * @param response The response.
     */
    protected void addCors(HttpServletRequest request, HttpServletResponse response) {
        // The CORS origin comes from the Referer header and is derived only when the referer's
        // host and port differ from the request's own; a same-origin or missing Referer adds no
        // headers.
        if (request != null) {
            final String referrerHeader = request.getHeader(HttpHeaders.REFERER);
            final String referer = URLUtils.getHostWithPort(referrerHeader);
            final String host = URLUtils.getHostWithPort(request.getRequestURL().toString());
            String origin = null;
            if (StringUtils.isNotBlank(referer) && StringUtils.isNotBlank(host)
                    && !StringUtils.equals(referer, host)) {
                origin = URLUtils.getOriginForCors(referer, referrerHeader);
            }
            LOG.debug("referer={}:host={}:origin={}", referer, host, origin);
            final String requestMethod = request.getMethod();
            // Headers are added only for methods that URLUtils allows and only when no
            // Access-Control-Allow-Origin header is set yet, so a value set earlier is kept.
            if (URLUtils.isAllowedMethodForCors(requestMethod)) {
                if (StringUtils.isNotBlank(origin)) {
                    final String acaoHeader = response.getHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN);
                    final boolean corsAlready = acaoHeader != null && acaoHeader.trim().length() > 0;
                    LOG.debug("corsAlready={}", corsAlready);
                    if (!corsAlready) {
                        // Credentials are allowed together with one specific origin rather than
                        // "*", since browsers reject credentialed responses that carry the
                        // wildcard.
                        response.addHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_CREDENTIALS, "true");
                        response.addHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN, origin.trim());
                    }
                }
            }
        }
    }

    /**
     * Prints mock.
     *
     * @param request The http request, not null.
     * @param response The http response, not null.
     * @param mock The mock, not null.
     */
    protected void print(
            final HttpServletRequest request,
            final HttpServletResponse response,
            final MockDTO mock) {
        if (response != null) {
            // Once a response is committed, its status and headers can no longer change, so the
            // mock is dropped and only an error is logged.
            if (response.isCommitted()) {
                LOG.error("Response is commited! Check filters!");
            } else {
                try {
                    // CORS headers are set before resetBuffer, which clears only buffered body
                    // bytes and keeps the headers and status.
                    addCors(request, response);
                    final MediaType mediaType = SmokingUtils.getMediaType(mock.getId());
                    final String encoding = request.getCharacterEncoding();
                    // The mock must carry a status; a null one would throw NullPointerException,
                    // which the IOException handler does not catch.
                    response.setStatus(mock.getStatus().value());
                    response.resetBuffer();
                    response.setCharacterEncoding(encoding);
                    response.setContentType(mediaType.toString());
                    if (mock.getData() != null) {
                        // A mock with null data sends only its status and content type, with an
                        // empty body.
                        response.getOutputStream().write(mock.getData());
                    }
                    response.flushBuffer();
                } catch (IOException e) {
                    LOG.error("print:error={}", e.getMessage());
                }
            }
        }
    }

    /**
     * Saves mock.
     *
     * @param mock The mock, nullable.
     * @param response The http response.
     */
    protected void saveMock(
            final MockDTO mock,
            final ContentCachingResponseWrapper response) {
        // Recording happens only when the save flag (property iac.smoking.save, default false) is
        // on and the service returned a mock with a non-blank id. The stored copy is marked
        // disabled, so the next matching request still reaches the real handler.
        // HttpStatus.valueOf throws for an unknown code, and that is caught and logged.
        if (save) {
            final String smokingId = mock != null ? mock.getId() : null;
            if (StringUtils.isNotBlank(smokingId)) {
                try {
                    final HttpStatus status = HttpStatus.valueOf(response.getStatus());
                    final byte[] data = response.getContentAsByteArray();
                    mock.setData(data);
                    mock.setDisabled(true);
                    mock.setStatus(status);
                    smokingAopService.saveMockDTO(mock);
                } catch (Exception e) {
                    LOG.error("saveMock:error={}", e.getMessage());
                }
            }
        }
    }

    @Override
    protected void doFilterInternal(
            HttpServletRequest request,
            HttpServletResponse response,
            FilterChain filterChain)
            throws ServletException, IOException {
        LOG.info("doFilterInernal");
        MockDTO mock = null;
        try {
            // The attribute is checked first because an earlier filter may already have consumed
            // the stream. If it is absent, the request is wrapped here so that both this lookup
            // and the later chain can read the body.
            byte[] data = (byte[]) request.getAttribute(SmokingRequestBodyFilter.REQUEST_BODY);
            if (data == null) {
                request = new SmokingRequestWrapper(request);
                data = StreamUtils.toByteArray(request.getInputStream());
            }
            final String uri = request.getRequestURI();
            final String method = request.getMethod();
            final String queryString = request.getQueryString();
            // Any failure during the lookup leaves mock null, so the request simply passes
            // through.
            mock = smokingAopService.getMockDTO(method, uri, queryString, data);
        } catch (Exception e) {
            LOG.error("error={}", e.getMessage());
        } finally {
            final String method = request.getMethod();
            // The chain runs when there is no mock, when the mock is disabled, or when the method
            // is OPTIONS. For example, a GET with an enabled mock is printed, while an OPTIONS
            // request with the same mock still reaches the chain.
            final boolean noValidMock = mock == null || mock.isDisabled();
            final boolean goOn = noValidMock || HttpMethod.OPTIONS.name().equalsIgnoreCase(method);
            LOG.debug("method={}:goOn={}", method, goOn);
            if (goOn) {
                // The wrapper keeps the response body so saveMock can read it. copyBodyToResponse
                // must run after saveMock, because without it the client receives no body.
                final ContentCachingResponseWrapper responseWrapper = new ContentCachingResponseWrapper(response);
                filterChain.doFilter(request, responseWrapper);
                saveMock(mock, responseWrapper);
                responseWrapper.copyBodyToResponse();
            } else {
                // filterChain is not called on this path, so the real handler never runs.
                print(request, response, mock);
            }
        }
    }

}
