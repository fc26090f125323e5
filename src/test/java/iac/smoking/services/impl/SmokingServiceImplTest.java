/*
 * Exercises SmokingServiceImpl over two stores: SmokingDAODefault and SmokingDAOFile rooted in a
 * temporary directory. The tests cover how save rejects incomplete mocks and surfaces write
 * failures. They also cover how getTree groups stored ids, first by extension and then by the
 * prefix before "_", and which node it selects. Finally, they cover how get reads back status
 * values that are missing or unknown.
 */
package iac.smoking.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iac.smoking.config.SmokingConfig;
import iac.smoking.daos.impl.SmokingDAODefault;
import iac.smoking.daos.impl.SmokingDAOFile;
import iac.smoking.exceptions.SmokingException;
import iac.smoking.services.model.MockDTO;
import iac.smoking.services.model.TreeNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.HttpStatus;

class SmokingServiceImplTest {

    /**
     * JUnit 5 creates a new test instance per method by default, so each test starts with its own
     * service and store.
     */
    SmokingServiceImpl service = new SmokingServiceImpl(new SmokingConfig().smokingMessageSource(), new SmokingDAODefault(),
            new SmokingZipServiceImpl());

    MockDTO mock(String id, String data, HttpStatus status) {
        MockDTO dto = new MockDTO();
        dto.setId(id);
        // Null data stays null so that save's null-data check can be reached.
        dto.setData(data != null ? data.getBytes() : null);
        dto.setStatus(status);
        return dto;
    }

    List<String> ids(TreeNode node) {
        // Sorting makes the assertions independent of the order the tree builds children in.
        return node.getChildren().stream().map(TreeNode::getId).sorted().collect(Collectors.toList());
    }

    @Test
    void saveRefusesBlankIdNullStatusOrNullData() {
        // The three cases are a whitespace-only id, a null status and null data, and each one is
        // refused on its own.
        for (MockDTO bad : List.of(mock(" ", "x", HttpStatus.OK), mock("a.json", "x", null), mock("a.json", null, HttpStatus.OK))) {
            SmokingException e = assertThrows(SmokingException.class, () -> service.save(bad));
            assertTrue(e.getMessage().startsWith("Error saving mock"), e.getMessage());
        }
        // A refused save leaves nothing behind in the store.
        assertTrue(service.smokingDAO.getAll().isEmpty());
    }

    @Test
    void treeGroupsByExtensionThenPrefixAndSelectsTheGroupOfAMock() {
        service.save(mock("users_1.json", "{}", HttpStatus.OK));
        service.save(mock("users_2.json", "{}", HttpStatus.OK));
        service.save(mock("hello.xml", "<a/>", HttpStatus.OK));
        service.save(mock("logo.png", "x", HttpStatus.OK));
        service.disable("users_2.json");

        // A null selection selects the root, named "Smoking", whose children are the extension
        // groups.
        TreeNode root = service.getTree(null).getSelectedNode();
        assertEquals("Smoking", root.getName());
        assertEquals(List.of("json", "png", "xml"), ids(root));
        // Both users_ ids share the prefix "users", so the json group has a single child.
        assertEquals(List.of("users"), ids(service.getTree("json").getSelectedNode()));
        assertEquals(List.of("hello"), ids(service.getTree("xml").getSelectedNode()));

        // Selecting a mock id selects its prefix group, not the mock itself.
        TreeNode users = service.getTree("users_1.json").getSelectedNode();
        assertEquals("users", users.getId());
        assertEquals("json", users.getParent().getId());
        // Index 0 is users_1 and index 1 is users_2, the one disabled above.
        assertFalse(users.getChildren().get(0).isDisabled());
        assertTrue(users.getChildren().get(1).isDisabled());
        assertTrue(users.getChildren().get(0).isEditable());
        // json mocks are editable while png ones are not.
        assertFalse(service.getTree("logo.png").getSelectedNode().getChildren().get(0).isEditable());

        // a group is no mock: disabled, without data
        assertTrue(service.get("users").isDisabled());
        assertNull(service.get("users").getData());
        assertNull(service.get("nothing.json"));
    }

    @Test
    void saveReportsAStoreThatCouldNotWrite(@TempDir Path dir) {
        // The store points at a directory that does not exist; save must throw and must not create
        // that directory.
        SmokingServiceImpl missing = new SmokingServiceImpl(service.messageSource, new SmokingDAOFile(dir.resolve("gone").toString()), null);
        assertThrows(SmokingException.class, () -> missing.save(mock("a.json", "{}", HttpStatus.OK)));
        assertFalse(Files.exists(dir.resolve("gone")));
    }

    @Test
    void storedStatusMissingOrUnknownReadsAs200(@TempDir Path dir) throws Exception {
        for (String props : List.of("disabled = false", "statusCode = 999")) {
            // Each round writes the file layout the store reads: a directory named by the mock id,
            // holding data.json and mock.properties.
            Path mockDir = Files.createDirectories(dir.resolve("a.json"));
            Files.writeString(mockDir.resolve("data.json"), "{}");
            Files.writeString(mockDir.resolve("mock.properties"), props);
            SmokingServiceImpl fileService = new SmokingServiceImpl(service.messageSource, new SmokingDAOFile(dir.toString()), null);
            // The first properties file has no statusCode, and 999 is not an HttpStatus, so both
            // cases fall back to OK.
            assertEquals(HttpStatus.OK, fileService.get("a.json").getStatus(), props);
        }
    }
}
