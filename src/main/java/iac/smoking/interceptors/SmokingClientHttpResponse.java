/*
 * Serves a canned HTTP response built from stored bytes and a status, standing in for a real
 * server reply to a client call. Each getBody call opens a fresh stream over the same bytes, so
 * the body can be read more than once, and close shuts the streams handed out so far.
 */
package iac.smoking.interceptors;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

public class SmokingClientHttpResponse implements ClientHttpResponse {
    private static final Logger LOG = LoggerFactory.getLogger(SmokingClientHttpResponse.class);
    private byte[] body;
    private HttpStatus httpStatus;
    /**
     * Streams returned by getBody, kept until close; a stream whose close fails stays in the list.
     */
    private List<InputStream> inputStreams = new ArrayList<>();

    /**
     * Defaults the status to 200 OK.
     */
    public SmokingClientHttpResponse(byte[] body) {
        this(body, HttpStatus.OK);
    }

    public SmokingClientHttpResponse(byte[] body, HttpStatus httpStatus) {
        this.body = body;
        this.httpStatus = httpStatus;
    }

    public InputStream getBody() throws IOException {
        InputStream is = new ByteArrayInputStream(this.body);
        inputStreams.add(is);
        return is;
    }

    public HttpHeaders getHeaders() {
        HttpHeaders headers = new HttpHeaders();
        // Content-Type is always application/json, whatever the stored bytes hold, and a new
        // headers object is built on each call.
        headers.add("Content-Type", "application/json");
        return headers;
    }

    public HttpStatus getStatusCode() throws IOException {
        return this.httpStatus;
    }

    public int getRawStatusCode() throws IOException {
        return this.httpStatus.value();
    }

    public String getStatusText() throws IOException {
        return this.httpStatus.getReasonPhrase();
    }

    public void close() {
        for (Iterator<InputStream> iterator = inputStreams.iterator(); iterator.hasNext(); ) {
            InputStream is = iterator.next();
            try {
                is.close();
                // Removed only after a successful close, so a failing stream is logged and kept
                // while the loop goes on to the rest.
                iterator.remove();
            } catch (IOException e) {
                LOG.error("error={}", e.getMessage());
            }
        }
    }
}
