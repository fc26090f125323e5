/*
 * Declares mock storage: fetch, save, delete, enable or disable by id, a tree view by id, and
 * import or export of mocks as a file.
 */
package iac.smoking.services;

import iac.smoking.services.model.FileDTO;
import iac.smoking.services.model.MockDTO;
import iac.smoking.services.model.Tree;

import org.springframework.web.multipart.MultipartFile;

public interface SmokingService {
    void delete(String id);
    void disable(String id);
    void enable(String id);
    MockDTO get(String id);
    Tree getTree(String id);
    void save(MockDTO mockDTO);
    boolean importMocks(MultipartFile file);
    FileDTO exportMocks();
}
