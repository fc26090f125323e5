package iac.smoking.filters;

import java.io.ByteArrayInputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * The input stream over the cached body; null data reads as empty.
 */
public class SmokingServletInputStream extends ServletInputStream {

    /**
     * The data.
     */
    protected final ByteArrayInputStream is;

    /**
     * Creates input stream.
     *
     * @param data The data, nullable.
     */
    public SmokingServletInputStream(byte[] data) {
        // Null data becomes an empty array, so reads return -1 at once and the stream counts as
        // finished from the start.
        this.is = new ByteArrayInputStream(data != null ? data : new byte[0]);
    }

    @Override
    public boolean isFinished() {
        return is.available() == 0;
    }

    @Override
    public boolean isReady() {
        // Always ready: the bytes are already in memory, so a read never blocks.
        return true;
    }

    @Override
    public void setReadListener(ReadListener readListener) {
        // Only blocking reads are supported; registering a listener throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int read() {
        return is.read();
    }
}
