/*
 * Starts the full server on a random port, with its file store placed in a JUnit temporary
 * directory. The server is driven over HTTP through the REST API under /api, through the admin
 * pages under /smoking/, and through the client DAO. The directory is static and shared by the
 * whole class, including the nested AdminPages, so mocks written by one test can still be present
 * in another. The export test therefore checks only for its own entries, and it deletes everything
 * before it imports. MockMvc is used only to see the redirect from the root.
 */
package iac.smoking;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import iac.smoking.daos.SmokingDAO;
import iac.smoking.daos.impl.SmokingClientDAOImpl;
import iac.smoking.daos.impl.SmokingDAOFile;
import iac.smoking.services.impl.SmokingMimeServiceImpl;
import iac.smoking.services.model.MockDTO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The server as it is started, with its mocks on disk.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class SmokingServerTest {

    @TempDir
    static Path dir;

    @DynamicPropertySource
    static void daoPath(DynamicPropertyRegistry registry) {
        // dir::toString is a supplier, so the path is read only when the property is resolved, and
        // by then JUnit has filled the static temporary directory.
        registry.add("iac.smoking.dao.path", dir::toString);
    }

    @Autowired
    MockMvc mvc;

    @Autowired
    TestRestTemplate rest;

    @Autowired
    SmokingDAO smokingDAO;

    @LocalServerPort
    int port;

    /**
     * Posts id, data and statusCode as a URL-encoded form. A status of 0 or less leaves the field
     * out, which the put test uses to check the default of 200.
     */
    ResponseEntity<String> putString(String id, String data, int statusCode) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("id", id);
        form.add("data", data);
        if (statusCode > 0) {
            form.add("statusCode", "" + statusCode);
        }
        return rest.postForEntity("/api/putString", form, String.class);
    }

    ResponseEntity<byte[]> getMock(String id) {
        // The id goes into the query unencoded; the ids used in these tests are plain file names.
        return rest.getForEntity("/api/get?id=" + id, byte[].class);
    }

    /**
     * Marks the body as multipart/form-data so that the file part is sent as an upload rather than
     * as form text.
     */
    HttpEntity<MultiValueMap<String, Object>> multipart(MultiValueMap<String, Object> parts) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return new HttpEntity<>(parts, headers);
    }

    /**
     * ByteArrayResource has no file name of its own. Spring's form converter sends a part as a
     * file only when the resource reports a name, so getFilename is overridden.
     */
    ByteArrayResource file(String name, byte[] data) {
        return new ByteArrayResource(data) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    @Test
    void rootRedirectsToSwaggerAndDocsListTheApi() throws Exception {
        // The root must redirect to the Swagger UI, and the docs of the smokingApi group must list
        // all five API paths as quoted JSON keys.
        mvc.perform(get("/")).andExpect(redirectedUrl("/swagger-ui/"));
        String docs = rest.getForObject("/v2/api-docs?group=smokingApi", String.class);
        for (String path : new String[] {"putString", "putBytes", "get", "import", "export"}) {
            assertTrue(docs.contains("\"/api/" + path + "\""), path);
        }
    }

    @Test
    void putStringThenGetWithStatusAndType() throws Exception {
        // The put itself answers 200; the stored 201 comes back only when the mock is fetched.
        assertEquals(HttpStatus.OK, putString("users_1.json", "{\"a\":1}", 201).getStatusCode());
        ResponseEntity<byte[]> response = getMock("users_1.json");
        assertEquals(HttpStatus.CREATED, response.getStatusCode());
        assertEquals(MediaType.APPLICATION_JSON, response.getHeaders().getContentType());
        assertEquals("{\"a\":1}", new String(response.getBody()));
        // on disk, and read back by a new instance
        assertTrue(new File(dir.toFile(), "users_1.json/data.json").isFile());
        // Each mock gets its own directory, named by the id, holding a data file with the id's
        // extension and a mock.properties file that records the status.
        assertTrue(Files.readString(dir.resolve("users_1.json/mock.properties")).contains("statusCode = 201"));
        // A new SmokingDAOFile on the same path reads the status back from disk, so this check
        // does not depend on anything held in the running server.
        assertEquals(201, new SmokingDAOFile(dir.toString()).get("users_1.json").getStatusCode());
        // without a status, 200
        assertEquals(HttpStatus.OK, putString("users_0.json", "{}", 0).getStatusCode());
        // The status field was left out, and the mock answers 200.
        assertEquals(HttpStatus.OK, getMock("users_0.json").getStatusCode());
    }

    @Test
    void putBytesThenGetAttachment() {
        // Contains a byte above 127 and a zero byte, so the round trip shows that binary data is
        // kept byte for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("id", "logo.png");
        parts.add("file", file("logo.png", png));
        assertEquals(HttpStatus.OK, rest.postForEntity("/api/putBytes", multipart(parts), String.class).getStatusCode());
        ResponseEntity<byte[]> response = getMock("logo.png");
        assertEquals(HttpStatus.OK, response.getStatusCode());
        // The png mock comes back typed image/png, sent as an attachment named after its id.
        assertEquals(MediaType.IMAGE_PNG, response.getHeaders().getContentType());
        assertEquals("attachment;filename=logo.png", response.getHeaders().getFirst("Content-Disposition"));
        assertArrayEquals(png, response.getBody());
    }

    @Test
    void getUnknownOrDisabledGivesNoContent() {
        // An unknown id answers 204 rather than 404, and so does a mock that exists but is
        // disabled.
        assertEquals(HttpStatus.NO_CONTENT, getMock("unknown.json").getStatusCode());
        putString("off_1.json", "{}", 200);
        // Disabling is done through the admin page's accion parameter; the page text it returns is
        // ignored.
        rest.getForObject("/smoking/?accion=disable&id=off_1.json", String.class);
        assertEquals(HttpStatus.NO_CONTENT, getMock("off_1.json").getStatusCode());
    }

    @Test
    void exportThenImportIntoEmptyStore() throws Exception {
        // Three mocks with different extensions and statuses, one of them disabled, so the export
        // and import round trip checks the status, the data file type and the flag.
        putString("zip_1.json", "{\"z\":1}", 404);
        putString("zip_2.xml", "<z/>", 200);
        putString("zip_3.properties", "a=b", 201);
        rest.getForObject("/smoking/?accion=disable&id=zip_2.xml", String.class);
        ResponseEntity<byte[]> export = rest.getForEntity("/api/export", byte[].class);
        assertEquals(HttpStatus.OK, export.getStatusCode());
        var names = new ArrayList<String>();
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(export.getBody()))) {
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        // Uses containsAll rather than equality because mocks left by other tests in the shared
        // directory are exported too.
        assertTrue(names.containsAll(java.util.List.of("zip_1.json/mock.properties", "zip_1.json/data.json", "zip_2.xml/data.xml")), names.toString());

        // The keys are copied first, so deleting mocks never changes the set being iterated.
        new ArrayList<>(smokingDAO.getAll().keySet()).forEach(smokingDAO::delete);
        assertTrue(smokingDAO.getAll().isEmpty());
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("file", file("mocks.zip", export.getBody()));
        assertEquals(HttpStatus.OK, rest.postForEntity("/api/import", multipart(parts), String.class).getStatusCode());
        ResponseEntity<byte[]> response = getMock("zip_1.json");
        // The stored 404 is sent back as the mock's own status, together with its body; it does
        // not mean the mock is missing.
        assertEquals(HttpStatus.NOT_FOUND, response.getStatusCode());
        assertEquals("{\"z\":1}", new String(response.getBody()));
        // Checked through the DAO, because a get over HTTP answers 204 for a disabled mock and
        // would not show the flag.
        assertTrue(smokingDAO.get("zip_2.xml").isDisabled());
        response = getMock("zip_3.properties");
        assertEquals(HttpStatus.CREATED, response.getStatusCode());
        assertEquals("a=b", new String(response.getBody()));

        // an archive cut inside a mock's data is refused, and nothing of it is stored
        new ArrayList<>(smokingDAO.getAll().keySet()).forEach(smokingDAO::delete);
        // ISO-8859-1 maps each byte to one char, so the index found is a byte offset into the
        // archive. indexOf finds the first occurrence of the name, in its local entry header. The
        // name zip_1.json/data.json has 20 characters, so adding 22 ends the copy 2 bytes past the
        // end of the name.
        int cut = new String(export.getBody(), StandardCharsets.ISO_8859_1).indexOf("zip_1.json/data.json") + 22;
        parts.set("file", file("cut.zip", java.util.Arrays.copyOf(export.getBody(), cut)));
        // The broken archive is answered with 500.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, rest.postForEntity("/api/import", multipart(parts), String.class).getStatusCode());
        assertTrue(smokingDAO.getAll().isEmpty());
    }

    @Test
    void clientPutsAndGets() {
        // The client DAO talks HTTP to this same server. The status goes in as the int 202 and
        // comes back as HttpStatus.ACCEPTED, and an unknown id comes back as null.
        SmokingClientDAOImpl client = new SmokingClientDAOImpl("http://localhost:" + port, new SmokingMimeServiceImpl());
        assertTrue(client.putString("client_1.json", "{\"c\":1}", 202));
        MockDTO mock = client.get("client_1.json");
        assertEquals(HttpStatus.ACCEPTED, mock.getStatus());
        assertEquals("{\"c\":1}", new String(mock.getData()));
        assertNull(client.get("client_2.json"));
    }

    /**
     * The admin pages of SmokingServlet under /smoking/.
     */
    @Nested
    class AdminPages {

        /**
         * Runs before each nested test, so these three mocks are written again each time, over
         * whatever earlier tests left under the same ids.
         */
        @BeforeEach
        void store() {
            putString("users_1.json", "{\"u\":1}", 200);
            putString("users_2.json", "{\"u\":2}", 200);
            putString("hello.xml", "<hello><to>ann</to></hello>", 201);
        }

        String page(String query) {
            return rest.getForObject("/smoking/" + query, String.class);
        }

        /**
         * Takes name and value pairs in turn: post("accion", "save", "id", "x") sends accion=save
         * and id=x. An odd number of arguments throws ArrayIndexOutOfBoundsException.
         */
        String post(String... params) {
            MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
            for (int i = 0; i < params.length; i += 2) {
                form.add(params[i], params[i + 1]);
            }
            return rest.postForObject("/smoking/", form, String.class);
        }

        @Test
        void browseTheTree() {
            String root = page("");
            // The root lists the extensions, shown in capitals and linked by their lowercase ids.
            // A group page lists its mocks with links to their forms, with & written as &amp; in
            // the HTML.
            assertTrue(root.contains("<a href=\"?id=json\">JSON</a>") && root.contains("<a href=\"?id=xml\">XML</a>"), root);
            assertTrue(page("?id=json").contains("<a href=\"?id=users\">users</a>"));
            String users = page("?id=users");
            assertTrue(users.contains("<h1>users</h1>") && users.contains("users_1.json") && users.contains("users_2.json"), users);
            assertTrue(users.contains("?accion=form&amp;id=users_1.json"), users);
            // Selecting a mock shows the page of its group, headed by the group's name.
            assertTrue(page("?id=users_1.json").contains("<h1>users</h1>"));
        }

        @Test
        void createAndEdit() {
            String form = page("?accion=form&id=hello.xml");
            // The XML data is shown indented two spaces per level, and the stored status fills the
            // status field.
            assertTrue(form.contains("<hello>\n  <to>ann</to>\n</hello>") && form.contains("value=\"201\""), form);
            // The data includes non-ASCII characters, so the UTF-8 round trip from form post to
            // get is checked. parentId users makes the answer the users group page.
            String saved = post("accion", "save", "id", "users_3.json", "data", "{\"u\":\"3ñ€\"}", "statusCode", "202", "parentId", "users");
            assertTrue(saved.contains("<h1>users</h1>") && saved.contains("users_3.json"), saved);
            ResponseEntity<byte[]> response = getMock("users_3.json");
            assertEquals(HttpStatus.ACCEPTED, response.getStatusCode());
            assertEquals("{\"u\":\"3ñ€\"}", new String(response.getBody(), StandardCharsets.UTF_8));
            assertTrue(page("?accion=form&id=users_3.json").contains("3ñ€"));
            // An empty id is refused, and the returned page carries the error message.
            String refused = post("accion", "save", "id", "", "data", "x", "statusCode", "200");
            assertTrue(refused.contains("Error saving mock"), refused);
        }

        @Test
        void delete() {
            // Deleting shows the parent page without the deleted mock. Deleting an unknown id
            // shows an error naming that id.
            String parent = page("?accion=delete&id=users_2.json&parentId=users");
            assertTrue(parent.contains("<h1>users</h1>") && !parent.contains("users_2.json"), parent);
            assertEquals(HttpStatus.NO_CONTENT, getMock("users_2.json").getStatusCode());
            assertTrue(page("?accion=delete&id=gone.json&parentId=users").contains("Error deleting mock gone.json"));
        }

        @Test
        void disableAndEnable() {
            // Enabling the group id users enables every mock under it, as the checks on users_1
            // and users_2 show.
            assertTrue(page("?accion=disable&id=users_1.json").contains("users_1.json (disabled)"));
            assertEquals(HttpStatus.NO_CONTENT, getMock("users_1.json").getStatusCode());
            page("?accion=disable&id=users_2.json");
            String users = page("?accion=enable&id=users");
            assertTrue(users.contains("users_1.json (enabled)") && users.contains("users_2.json (enabled)"), users);
            assertEquals(HttpStatus.OK, getMock("users_1.json").getStatusCode());
            assertEquals(HttpStatus.OK, getMock("users_2.json").getStatusCode());
        }
    }
}
