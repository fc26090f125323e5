package iac.smoking.services;

import iac.smoking.daos.model.Mock;
import iac.smoking.services.model.FileDTO;

import java.io.File;
import java.util.Map;

public interface SmokingZipService {
    /**
     * Mocks are keyed by id.
     */
    FileDTO zip(Map<String, Mock> mocks);
    /**
     * Returns whether unpacking succeeded.
     */
    boolean unzip(byte[] data, File file);
    /**
     * Returns null when the archive can't be unpacked.
     */
    Map<String, Mock> unzip(byte[] data);
}
