/*
 * Declares a pretty-printer for one content type, chosen by the extension getExt returns.
 */
package iac.smoking.services;

public interface SmokingFormatService {
    String format(String content);
    String getExt();
}
