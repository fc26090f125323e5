package iac.smoking.daos;

import iac.smoking.daos.model.Mock;

import java.util.Map;

/**
 * Storage for mocks keyed by id. The implementations here keep them either in memory or as one
 * directory per id on disk.
 */
public interface SmokingDAO {

    /**
     * Returns all mocks.
     *
     * @return The map with mocks.
     */
    Map<String, Mock> getAll();

    /**
     * Returns mock.
     *
     * @param id The mock id, not null.
     * @return The mock.
     */
    Mock get(String id);

    /**
     * Saves mock.
     *
     * @param mock The mock, not null.
     * @return true, if saved.
     */
    boolean save(Mock mock);

    /**
     * Deletes mock.
     *
     * @param id The mock id, not null.
     * @return true, if deleted.
     */
    boolean delete(String id);

    /**
     * Saves all mocks.
     *
     * @param mocks The mocks.
     * @return true, if is ok
     */
    boolean saveAll(Map<String, Mock> mocks);

}
