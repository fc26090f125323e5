/*
 * Carries one file for download as a plain bean: its name, its raw bytes and the media type to
 * send with them. None of the setters check anything, so any field may still be null.
 */
package iac.smoking.services.model;

import org.springframework.http.MediaType;

/**
 * File to download.
 */
public class FileDTO {

    protected String name;
    protected byte[] data;
    protected MediaType mime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public MediaType getMime() {
        return mime;
    }

    public void setMime(MediaType mime) {
        this.mime = mime;
    }
}
