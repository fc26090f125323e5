/*
 * Stores each mock as a directory named by its id under the configured root. The directory holds a
 * data file "data.<ext>", where ext comes from the id, and a mock.properties file with the
 * disabled flag and the status code. saveMock writes these two files and toMock reads them back.
 * getAll, get, save and delete all resolve paths from the root that getFile returns, and save
 * first loads any existing mock through get and merges into it. Nothing is cached, so every call
 * goes to the file system.
 */
package iac.smoking.daos.impl;

import iac.smoking.daos.SmokingDAO;
import iac.smoking.daos.model.Mock;
import iac.smoking.utils.SmokingUtils;
import iac.smoking.utils.StreamUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;

public class SmokingDAOFile implements SmokingDAO {

    private static final Logger LOG = LoggerFactory.getLogger(SmokingDAOFile.class);

    /**
     * The status code.
     */
    public static final String STATUS_CODE = "statusCode";

    /**
     * The disabled.
     */
    public static final String DISABLED = "disabled";

    /**
     * The data file with extension: {ext}.
     */
    public static final String DATA_FILE = "data.{ext}";

    /**
     * The properties file.
     */
    public static final String PROPERTIES_FILE = "mock.properties";

    /**
     * The mocks dir, not null
     */
    protected String dir;

    /**
     * Creates the dao.
     *
     * @param dir - The mocks dir.
     */
    public SmokingDAOFile(String dir) {
        this.dir = dir;
    }

    /**
     * Returns file by dir.
     *
     * @return The file, not null
     */
    protected File getFile() {
        // A null or blank dir falls back to new File("") instead of reaching new File(null), which
        // would throw.
        return StringUtils.isNotBlank(dir) ? new File(dir) : new File("");
    }

    /**
     * Saves the mock to file system.
     *
     * @param mock The mock, not null.
     * @return true, if ok
     */
    protected boolean saveMock(Mock mock) {
        final String id = mock.getId();
        final String ext = SmokingUtils.getExt(id);
        final byte[] data = mock.getData();
        final int statusCode = mock.getStatusCode();
        final boolean disabled = mock.isDisabled();
        final Properties properties = new Properties();
        properties.setProperty(DISABLED, "" + disabled);
        properties.setProperty(STATUS_CODE, "" + statusCode);
        // The id is used as the directory name, and its extension picks the data file name; for
        // example, id "users.json" gives "users.json/data.json".
        final File mockDir = new File(getFile(), id);
        final File dataFile = new File(mockDir, DATA_FILE.replace("{ext}", ext));
        final File propertiesFile = new File(mockDir, PROPERTIES_FILE);

        // mkdir creates only the last path level, so when the root itself is missing the mock
        // directory is not made and saveMock returns false.
        if (!mockDir.exists()) {
            mockDir.mkdir();
        }
        boolean ok = false;
        if (mockDir.exists()) {
            // The data write counts as successful when it works or when data is null, so a mock
            // without data can still be stored.
            ok = StreamUtils.writeFile(dataFile, data) || data == null;
            // writeFile comes before "&& ok", so the properties file is written even if the data
            // write failed; the result is true only if both steps succeeded.
            ok = StreamUtils.writeFile(propertiesFile, properties) && ok;
        }
        return ok;
    }

    /**
     * Returns mock from file.
     *
     * @param mockDir The mock dir.
     * @return The mock.
     */
    protected Mock toMock(File mockDir) {
        Mock mock = null;

        // A plain file lying in the root yields null, and getAll skips it.
        if (mockDir.isDirectory()) {
            final String id = mockDir.getName();
            final String ext = SmokingUtils.getExt(id);

            final File dataFile = new File(mockDir, DATA_FILE.replace("{ext}", ext));
            final byte[] data = StreamUtils.toByteArray(dataFile);
            final File propertiesFile = new File(mockDir, PROPERTIES_FILE);
            final Properties properties = StreamUtils.toProperties(propertiesFile.getAbsolutePath());
            final String disabled = properties.getProperty(DISABLED);
            final String statusCode = properties.getProperty(STATUS_CODE);
            // A missing, non-numeric or unknown code gives 0 or an unresolvable value, which
            // becomes null and falls back to 200; for example, "404" gives 404, while "abc" and
            // "999" both give 200.
            final HttpStatus httpStatus = HttpStatus.resolve(NumberUtils.toInt(statusCode));
            final int status = httpStatus != null ? httpStatus.value() : HttpStatus.OK.value();

            mock = new Mock();
            mock.setData(data);
            // The mock is disabled only if the property reads "true" in any letter case; a missing
            // property means enabled.
            mock.setDisabled("true".equalsIgnoreCase(disabled));
            mock.setId(id);
            mock.setStatusCode(status);
        }
        return mock;
    }

    @Override
    public Map<String, Mock> getAll() {
        LOG.debug("Getting all mocks in dir ...");
        final Map<String, Mock> map = new HashMap<>();
        final File root = getFile();
        if (root.exists()) {
            final File dirs[] = root.listFiles();
            for (File mockDir : dirs) {
                final Mock mock = toMock(mockDir);
                if (mock != null) {
                    // Entries are keyed by directory name, so each id appears at most once.
                    map.put(mock.getId(), mock);
                }

            }
        }
        LOG.debug("total:{}", map.size());
        return map;
    }

    @Override
    public Mock get(String id) {
        LOG.debug("get:{}", id);
        Mock mock = null;
        if (StringUtils.isNotEmpty(id)) {
            final File root = getFile();
            // The id is resolved as a child of the root; if no such directory exists, the result
            // is null.
            final File mockDir = new File(root, id);
            if (mockDir.exists()) {
                mock = toMock(mockDir);
            }
        }
        return mock;
    }

    @Override
    public boolean save(Mock mock) {
        LOG.debug("save");
        boolean ok = false;
        // A null mock or an empty id returns false without touching the disk.
        final String id = mock != null ? mock.getId() : null;
        if (StringUtils.isNotEmpty(id)) {
            // When the directory exists, the stored mock is reloaded, and only its data, disabled
            // flag and status code are overwritten before it is written back.
            final Mock persistedMock = get(id);
            if (persistedMock != null) {
                persistedMock.setData(mock.getData());
                persistedMock.setDisabled(mock.isDisabled());
                persistedMock.setStatusCode(mock.getStatusCode());
                ok = saveMock(persistedMock);
            } else {
                ok = saveMock(mock);
            }
        }
        return ok;
    }

    @Override
    public boolean delete(String id) {
        LOG.debug("delete:{}", id);
        if (StringUtils.isNotEmpty(id)) {
            final File root = getFile();
            final File mockDir = new File(root, id);
            if (mockDir.exists()) {
                boolean ok = true;
                // Only the direct children are deleted, then the directory. Because of &&, once
                // one delete fails the later ones are skipped and the directory is left in place.
                final File files[] = mockDir.listFiles();
                for (File file : files) {
                    ok = ok && StreamUtils.delete(file);
                }
                ok = ok && StreamUtils.delete(mockDir);
                return ok;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return dir;
    }

    @Override
    public boolean saveAll(Map<String, Mock> mocks) {
        if (!CollectionUtils.isEmpty(mocks)) {
            for (Mock mock : mocks.values()) {
                // The result of each save is not checked, so this method returns true for any
                // input, including null or empty.
                save(mock);
            }
        }
        return true;
    }
}
