/*
 * Finds the stored mock that should answer a request, and saves mocks, unless the
 * iac.smoking.disable property turns it all off. A request path is matched to an id service by
 * walking up its segments, that service turns the request into a list of candidate ids, and the
 * first enabled mock with a status is returned. When none qualifies, a disabled placeholder
 * carrying the first candidate id comes back instead, so a caller can record a response under that
 * id. Servlet-side lookups read the request from the thread's request context and its body from a
 * request attribute.
 */
package iac.smoking.services.impl;

import iac.smoking.filters.SmokingRequestBodyFilter;
import iac.smoking.services.SmokingAOPService;
import iac.smoking.services.SmokingIdService;
import iac.smoking.services.SmokingService;
import iac.smoking.services.model.MockDTO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SmokingAOPServiceImpl implements SmokingAOPService {
    private static final Logger LOG = LoggerFactory.getLogger(SmokingAOPServiceImpl.class);

    @Value("${iac.smoking.disable:false}")
    protected boolean disable;

    protected SmokingService smokingService;

    protected SmokingIdServiceFactory factory;

    public SmokingAOPServiceImpl(SmokingService smokingService, SmokingIdServiceFactory factory) {
        this.smokingService = smokingService;
        this.factory = factory;
    }

    /**
     * Tries the whole path as a factory key, then drops the last segment and retries recursively:
     * for /api/users/7 it tries /api/users/7, /api/users, then /api, and stops because the slash
     * in /api is at index 0. Returns null for an empty path or when no prefix matches.
     */
    protected SmokingIdService getSmokingIdServiceByUri(String uri) {
        SmokingIdService service = null;
        if (!StringUtils.isEmpty(uri)) {
            service = factory.getSmokingIdService(uri);
            if (service != null) {
                return service;
            }
            int index = uri.lastIndexOf("/");
            if (index > 0) {
                uri = uri.substring(0, index);
                return getSmokingIdServiceByUri(uri);
            }
        }
        return service;
    }

    protected MockDTO getMockDTO(List<String> smokingIdList) {
        String id = null;
        LOG.info("smokingIdList={}", smokingIdList);
        if (!CollectionUtils.isEmpty(smokingIdList)) {
            for (String smokingId : smokingIdList) {
                // Only the first candidate is remembered, as the placeholder id if no candidate is
                // usable.
                if (id == null) {
                    id = smokingId;
                }
                MockDTO mock = smokingService.get(smokingId);
                // A mock counts only if found, enabled and holding a status.
                boolean ok = (mock != null) && !mock.isDisabled() && (mock.getStatus() != null);
                if (ok) {
                    LOG.info("mockId={}", mock.getId());
                    return mock;
                }
            }
        }
        // Also reached for a null or empty list, giving a placeholder whose id is null.
        MockDTO mock = new MockDTO();
        mock.setId(id);
        mock.setDisabled(true);
        return mock;
    }

    /**
     * Returns null when lookup is disabled or no servlet request is bound to the current thread.
     */
    public MockDTO getMockDTO(ProceedingJoinPoint joinPoint) {
        MockDTO mock = null;
        if (!disable) {
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HttpServletRequest request = (attributes != null) ? attributes.getRequest() : null;
            if (request != null) {
                String uri = request.getRequestURI();
                String method = request.getMethod();
                String queryString = request.getQueryString();
                // Reads the bytes SmokingRequestBodyFilter stored under its attribute; null when
                // the attribute is absent.
                byte[] data = (byte[]) request.getAttribute(SmokingRequestBodyFilter.REQUEST_BODY);
                mock = getMockDTO(method, uri, queryString, data);
            }
        }
        return mock;
    }

    public MockDTO getMockDTO(String method, String path, String queryString, byte[] body) {
        MockDTO mockDTO = null;
        if (!disable) {
            LOG.info("path={}", path);
            SmokingIdService smokingIdService = getSmokingIdServiceByUri(path);
            // No matching id service leaves the result null, which callers treat as no mock.
            if (smokingIdService != null) {
                List<String> smokingIdList = smokingIdService.getSmokingId(method, path, queryString, body);
                mockDTO = getMockDTO(smokingIdList);
            }
        }
        return mockDTO;
    }

    public void saveMockDTO(MockDTO mockDTO) {
        if (!disable && mockDTO != null) {
            smokingService.save(mockDTO);
        }
    }
}
