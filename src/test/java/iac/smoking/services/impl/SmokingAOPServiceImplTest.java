/*
 * Checks how SmokingAOPServiceImpl picks an id service for a request path and turns that path into
 * a mock. One id service is registered, and it sits over a SmokingServiceImpl that the tests also
 * use directly. The id service serves as the factory's only entry and as the source of candidate
 * mock ids. The path is turned into an ordered list of candidate mock ids, and the first stored
 * candidate is returned.
 */
package iac.smoking.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iac.smoking.config.SmokingConfig;
import iac.smoking.daos.impl.SmokingDAODefault;
import iac.smoking.services.SmokingIdService;
import iac.smoking.services.model.MockDTO;
import iac.smoking.utils.SmokingClientUtils;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

class SmokingAOPServiceImplTest {

    /**
     * Candidate ids come from the path alone, so "/api/users/1" gives "api.users.1.json" first and
     * then shorter prefixes such as "api.users.json".
     */
    SmokingIdService idService = new SmokingIdService() {
        public String getId() {
            return "/api/users";
        }

        public List<String> getSmokingId(String method, String path, String queryString, byte[] body) {
            return SmokingClientUtils.getSmokingIdListByPathParams("json", SmokingClientUtils.uriToString(path));
        }
    };

    /**
     * The same instance is handed to aopService, so a mock saved here in a test is what getMockDTO
     * later finds.
     */
    SmokingServiceImpl smokingService = new SmokingServiceImpl(new SmokingConfig().smokingMessageSource(), new SmokingDAODefault(),
            new SmokingZipServiceImpl());

    SmokingAOPServiceImpl aopService = new SmokingAOPServiceImpl(smokingService, new SmokingIdServiceFactory(List.of(idService)));

    @Test
    void idServiceIsFoundByWalkingUpThePath() {
        // The id "/api/users" matches the URI itself or any deeper path under it, found by walking
        // up the path.
        assertSame(idService, aopService.getSmokingIdServiceByUri("/api/users"));
        assertSame(idService, aopService.getSmokingIdServiceByUri("/api/users/1/orders"));
        // "/api" is above the id, and "/other/users" has a different root, so neither reaches
        // "/api/users".
        assertNull(aopService.getSmokingIdServiceByUri("/api"));
        assertNull(aopService.getSmokingIdServiceByUri("/other/users"));
        // With no id service for the path, getMockDTO gives null rather than a placeholder.
        assertNull(aopService.getMockDTO("GET", "/other", null, null));
    }

    @Test
    void firstEnabledCandidateElseDisabledPlaceholderWithFirstId() {
        // Nothing is stored yet, so no candidate matches, and the result is a disabled placeholder
        // holding the first, most specific id.
        MockDTO placeholder = aopService.getMockDTO("GET", "/api/users/1", null, null);
        assertEquals("api.users.1.json", placeholder.getId());
        assertTrue(placeholder.isDisabled());

        MockDTO mock = new MockDTO();
        mock.setId("api.users.json");
        mock.setData("{}".getBytes());
        mock.setStatus(HttpStatus.OK);
        // "api.users.1.json" is still absent, so the next candidate, "api.users.json", is now the
        // one returned.
        smokingService.save(mock);
        assertEquals("api.users.json", aopService.getMockDTO("GET", "/api/users/1", null, null).getId());
    }

    @Test
    void clientIdListsGoFromMostSpecific() {
        // Parameters are joined with "_", and each shorter list follows, as in ["a_b.json",
        // "a.json"].
        assertEquals(List.of("a_b.json", "a.json"), SmokingClientUtils.getSmokingIdListByParams("json", "a", "b"));
        assertEquals(List.of("x.y.json", "x.json"), SmokingClientUtils.getSmokingIdListByPathParams("json", "x.y"));
        // Surrounding spaces and the leading slash are dropped, and the remaining slashes become
        // dots.
        assertEquals("a.b", SmokingClientUtils.uriToString(" /a/b "));
    }
}
