/*
 * Declares lookup of a MIME type by extension and a check of whether that extension is text.
 */
package iac.smoking.services;

public interface SmokingMimeService {
    String getMime(String ext);
    boolean isText(String ext);
}
