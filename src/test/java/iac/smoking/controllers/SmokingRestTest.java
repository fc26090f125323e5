/*
 * Builds SmokingRest by hand on an in-memory store, without a Spring context, and imports a zip
 * that holds only a mock's directory and its data file. The import succeeds, but the mock then has
 * no status, so getMock answers 500 instead of the mock.
 */
package iac.smoking.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import iac.smoking.config.SmokingConfig;
import iac.smoking.daos.impl.SmokingDAODefault;
import iac.smoking.services.impl.SmokingServiceImpl;
import iac.smoking.services.impl.SmokingZipServiceImpl;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockMultipartFile;

class SmokingRestTest {

    @Test
    void getOfAMockThatCannotBeAnsweredIsAnError() throws Exception {
        SmokingRest rest = new SmokingRest();
        // The service is assigned straight to the field, so it must be accessible from this
        // package; the message source comes from a plain SmokingConfig instance.
        rest.smokingService = new SmokingServiceImpl(new SmokingConfig().smokingMessageSource(), new SmokingDAODefault(),
                new SmokingZipServiceImpl());
        // an archive without mock.properties leaves the mock in memory without a status
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream at the end of the try block writes the central directory.
        // Reading the bytes before that would give an incomplete archive.
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            // A directory entry and then the data entry; no mock.properties is written.
            zos.putNextEntry(new ZipEntry("a.json/"));
            zos.putNextEntry(new ZipEntry("a.json/data.json"));
            zos.write("{}".getBytes());
        }
        assertEquals(HttpStatus.OK, rest.importMocks(new MockMultipartFile("file", "a.zip", null, zip.toByteArray())).getStatusCode());
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, rest.getMock("a.json").getStatusCode());
    }
}
