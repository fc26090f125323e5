/*
 * Runs the example application with both the disable and the save properties on. It stores a mock
 * directly through SmokingService and then calls the application over HTTP. The controller's own
 * hello on reply shows that the mock was skipped, and a null lookup of hello.off.json shows that
 * nothing was recorded.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import iac.smoking.services.SmokingService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;

/**
 * With iac.smoking.disable there is no lookup and nothing is recorded, even with iac.smoking.save.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"iac.smoking.save=true", "iac.smoking.disable=true"})
class SmokingDisableTest {

    @Autowired
    TestRestTemplate client;

    @Autowired
    SmokingService smokingService;

    @Test
    void noLookupAndNothingSaved() {
        // hello.on.json is the first id built for /hello/on, so without the disable flag this mock
        // would answer the call.
        SmokingLibraryTest.store(smokingService, "hello.on.json", "{\"mock\":\"on\"}", HttpStatus.OK);
        assertEquals("hello on", client.getForObject("/hello/on", String.class));
        client.getForObject("/hello/off", String.class);
        // SmokingService.get gives null for an id that was never stored.
        assertNull(smokingService.get("hello.off.json"));
    }
}
