/*
 * Buffers the whole request body in memory at construction and serves that copy on every
 * getInputStream call, so the body can be read more than once.
 */
package iac.smoking.filters;

import iac.smoking.utils.StreamUtils;

import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The wrapper for request.
 */
public class SmokingRequestWrapper extends HttpServletRequestWrapper {

    private static final Logger LOG = LoggerFactory.getLogger(SmokingRequestWrapper.class);

    /**
     * The data, nullable.
     */
    protected byte[] data;

    /**
     * Creates request wrapper.
     *
     * @param request The request.
     */
    public SmokingRequestWrapper(HttpServletRequest request) {
        super(request);
        try {
            // If reading fails, the error is only logged and data stays null.
            data = StreamUtils.toByteArray(super.getInputStream());
        } catch (Exception e) {
            LOG.error("error={}", e.getMessage());
        }
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Each call builds a new stream over the same array, so every reader starts again from the
        // first byte.
        return new SmokingServletInputStream(data);
    }
}
