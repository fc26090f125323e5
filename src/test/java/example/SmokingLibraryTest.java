/*
 * Runs the example application with default properties and checks its three replay paths: the
 * filter on /hello, the interceptor on /remote and the aspect on /greet. Each test first stores a
 * mock through the store helper. It then calls once with input that matches the mock and, for the
 * filter and the aspect, once with input that does not.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * Replay: the example application answers from its enabled mocks.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SmokingLibraryTest {

    @Autowired
    TestRestTemplate client;

    @Autowired
    RestTemplate restTemplate;

    @Autowired
    SmokingService smokingService;

    @LocalServerPort
    int port;

    /**
     * The disabled flag is never set here, so the mock is saved enabled. The data is turned into
     * bytes with the platform charset. SmokingDisableTest also uses this helper.
     */
    static void store(SmokingService smokingService, String id, String data, HttpStatus status) {
        MockDTO mock = new MockDTO();
        mock.setId(id);
        mock.setData(data.getBytes());
        mock.setStatus(status);
        smokingService.save(mock);
    }

    @Test
    void filterAnswersFromMockElseController() {
        // Status 201 differs from the controller's 202, so the status in the response proves that
        // the answer came from the mock.
        store(smokingService, "hello.ann.json", "{\"mock\":\"ann\"}", HttpStatus.CREATED);
        ResponseEntity<String> mocked = client.getForEntity("/hello/ann", String.class);
        assertEquals(HttpStatus.CREATED, mocked.getStatusCode());
        assertEquals("{\"mock\":\"ann\"}", mocked.getBody());
        // Neither hello.bob.json nor hello.json is stored, so the controller answers.
        assertEquals("hello bob", client.getForObject("/hello/bob", String.class));
    }

    @Test
    void interceptorAnswersFromMockWithItsStatus() {
        store(smokingService, "remote.json", "{\"mock\":\"remote\"}", HttpStatus.ACCEPTED);
        // Uses the autowired RestTemplate, not TestRestTemplate, because only that template
        // carries SmokingInterceptor. The URL is absolute because this template has no base
        // address.
        ResponseEntity<String> response = restTemplate.getForEntity("http://localhost:" + port + "/remote", String.class);
        assertEquals(HttpStatus.ACCEPTED, response.getStatusCode());
        assertEquals("{\"mock\":\"remote\"}", response.getBody());
    }

    @Test
    void aspectFindsTheMockThatTheBodyPicks() {
        // greet_ann.json is the id built from the body ann. The body bob finds neither
        // greet_bob.json nor greet.json, so the real method runs.
        store(smokingService, "greet_ann.json", "mocked greeting", HttpStatus.OK);
        assertEquals("mocked greeting", client.postForObject("/greet", "ann", String.class));
        assertEquals("greetings bob", client.postForObject("/greet", "bob", String.class));
    }
}
