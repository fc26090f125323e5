/*
 * Keeps mocks in memory in a ConcurrentHashMap keyed by mock id; nothing is written out, so the
 * contents last only as long as this object.
 */
package iac.smoking.daos.impl;

import iac.smoking.daos.SmokingDAO;
import iac.smoking.daos.model.Mock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class SmokingDAODefault implements SmokingDAO {

    private static final Logger LOG = LoggerFactory.getLogger(SmokingDAODefault.class);

    /**
     * All loaded mocks, not null
     */
    protected Map<String, Mock> mocks = new ConcurrentHashMap<>();

    @Override
    public Map<String, Mock> getAll() {
        // Returns the live map, not a copy, so a caller that changes it changes the store.
        return mocks;
    }

    @Override
    public Mock get(String id) {
        LOG.debug("get={}", id);
        return mocks.get(id);
    }

    @Override
    public boolean save(Mock mock) {
        final String id = mock.getId();
        LOG.debug("save={}", id);
        // A mock with the same id is replaced; a null id makes ConcurrentHashMap throw
        // NullPointerException.
        mocks.put(id, mock);
        return true;
    }

    @Override
    public boolean delete(String id) {
        LOG.debug("delete={}", id);
        // Returns true only when a mock with that id was present; a null id throws, as with put.
        final Mock mock = mocks.remove(id);
        if (mock != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean saveAll(Map<String, Mock> mocks) {
        // A null or empty map changes nothing yet still reports true; entries whose ids already
        // exist are overwritten.
        if (!CollectionUtils.isEmpty(mocks)) {
            this.mocks.putAll(mocks);
        }
        return true;
    }

}
