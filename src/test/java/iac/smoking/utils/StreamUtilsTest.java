/*
 * Checks that StreamUtils.toByteArray gives back exactly the bytes written to a
 * ByteArrayOutputStream.
 */
package iac.smoking.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class StreamUtilsTest {

    @Test
    void toByteArrayReadsWhatTheStreamHolds() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write("abc".getBytes());
        assertArrayEquals("abc".getBytes(), StreamUtils.toByteArray(os));
    }
}
