/*
 * Reads the request body once at the start of the chain and stores it under the REQUEST_BODY
 * attribute for later filters such as SmokingFilter. It then passes a SmokingRequestWrapper down
 * the chain so later readers still get the full body.
 */
package iac.smoking.filters;

import iac.smoking.utils.StreamUtils;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Saves http body attribute in request. If body can be read only once.
 */
public class SmokingRequestBodyFilter extends OncePerRequestFilter {

    private static final Logger LOG = LoggerFactory.getLogger(SmokingRequestBodyFilter.class);

    /**
     * The data attribute name.
     */
    public static final String REQUEST_BODY = "smokingRequestBody";

    @Override
    protected void doFilterInternal(
            HttpServletRequest request,
            HttpServletResponse response,
            FilterChain filterChain)
            throws ServletException, IOException {
        // The wrapper's constructor already buffers the whole body, and each getInputStream call
        // returns a new stream over that copy, so reading it here does not use up what the chain
        // sees.
        final SmokingRequestWrapper requestWrapper = new SmokingRequestWrapper(request);
        try {
            final byte[] data = StreamUtils.toByteArray(requestWrapper.getInputStream());
            // For a null or empty body no attribute is set, which makes SmokingFilter wrap the
            // request again on its own.
            if (data != null && data.length > 0) {
                request.setAttribute(REQUEST_BODY, data);
            }
        } catch (Exception e) {
            LOG.error("error={}", e.getMessage());
        } finally {
            // The finally block keeps the chain going even when reading the body fails.
            filterChain.doFilter(requestWrapper, response);
        }
    }
}
