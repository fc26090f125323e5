/*
 * Runs the example application with iac.smoking.save on and checks what gets recorded. The filter
 * test calls /hello/rec and reads back hello.rec.json. The interceptor test calls /remote through
 * the intercepted RestTemplate and reads back remote.json. Both check that the stored data and
 * status match the real response, and that the mock is stored disabled.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iac.smoking.services.SmokingService;
import iac.smoking.services.model.MockDTO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Record: with iac.smoking.save the real answers are stored, disabled.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "iac.smoking.save=true")
class SmokingRecordTest {

    @Autowired
    TestRestTemplate client;

    @Autowired
    RestTemplate restTemplate;

    @Autowired
    SmokingService smokingService;

    @LocalServerPort
    int port;

    @Test
    void filterRecordsTheControllerAnswer() {
        ResponseEntity<String> response = client.getForEntity("/hello/rec", String.class);
        // The 202 comes from the controller's accepted(), so a stored 202 shows that the real
        // status was captured rather than a default 200.
        assertEquals(HttpStatus.ACCEPTED, response.getStatusCode());
        assertEquals("hello rec", response.getBody());
        MockDTO mock = smokingService.get("hello.rec.json");
        assertEquals(HttpStatus.ACCEPTED, mock.getStatus());
        assertEquals("hello rec", new String(mock.getData()));
        assertTrue(mock.isDisabled());
    }

    @Test
    void interceptorRecordsTheRealCall() {
        assertEquals("remote", restTemplate.getForObject("http://localhost:" + port + "/remote", String.class));
        MockDTO mock = smokingService.get("remote.json");
        assertEquals("remote", new String(mock.getData()));
        // remote() returns a plain String, so the real response, and therefore the recorded
        // status, is 200.
        assertEquals(HttpStatus.OK, mock.getStatus());
        assertTrue(mock.isDisabled());
    }
}
