/*
 * Carries a mock between services as a plain bean: the id, the raw bytes, a Spring HttpStatus in
 * place of an int code, and a disabled flag. None of the setters check anything.
 */
package iac.smoking.services.model;

import org.springframework.http.HttpStatus;

/**
 * Mock as the services hand it on.
 */
public class MockDTO {

    protected String id;
    protected byte[] data;
    /**
     * Null until it is set, so a new instance has no status.
     */
    protected HttpStatus status;
    protected boolean disabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public void setStatus(HttpStatus status) {
        this.status = status;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
