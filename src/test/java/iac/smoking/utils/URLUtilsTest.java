/*
 * Checks that URLUtils drops the port and query from a full URL, and leaves a colon inside a
 * scheme-less path untouched.
 */
package iac.smoking.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class URLUtilsTest {

    @Test
    void hostAndPathLeaveThePortOut() {
        assertEquals("example.com", URLUtils.getHost("http://example.com:8080/a/b?x=1"));
        assertEquals("/a/b", URLUtils.getPath("http://example.com:8080/a/b?x=1"));
        assertEquals("/a/b:c", URLUtils.getPath("/a/b:c"));
    }
}
