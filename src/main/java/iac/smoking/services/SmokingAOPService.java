/*
 * Declares mock lookup from the current intercepted join point or from explicit request parts,
 * plus saving of a mock.
 */
package iac.smoking.services;

import iac.smoking.services.model.MockDTO;

import org.aspectj.lang.ProceedingJoinPoint;

public interface SmokingAOPService {
    MockDTO getMockDTO(ProceedingJoinPoint point);
    MockDTO getMockDTO(String method, String path, String queryString, byte[] body);
    void saveMockDTO(MockDTO mockDTO);
}
