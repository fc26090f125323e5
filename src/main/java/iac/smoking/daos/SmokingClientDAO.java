package iac.smoking.daos;

import iac.smoking.services.model.MockDTO;

/**
 * Client side of the mock store, reached over HTTP: get reads a stored response and putString
 * writes one.
 */
public interface SmokingClientDAO {

    /**
     * Returns {@link MockDTO} with information about response
     * for input request.
     *
     * @param id The id, not null.
     * @return The response
     */
    MockDTO get(String id);

    /**
     * Puts the mock data as string.
     *
     * @param id The id, not null.
     * @param data The data.
     * @param statusCode The status code.
     * @return ok or not
     */
    boolean putString(String id, String data, int statusCode);

}
