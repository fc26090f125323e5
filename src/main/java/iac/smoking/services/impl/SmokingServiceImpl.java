/*
 * Builds and edits a browsable tree of mocks that a DAO stores by id, and turns DAO failures into
 * localized SmokingException messages. Each call to getTree() reads every mock and nests it under
 * an extension node and then a group node derived from its id. Lookups by id then walk that fresh
 * tree with getIndex, which also links each node to its parent. Enabling or disabling an id
 * changes a single mock when the DAO has it, or otherwise the direct children of the matching
 * group node. Import and export hand the whole mock map to the zip service.
 */
package iac.smoking.services.impl;

import iac.smoking.config.MessageConstants;
import iac.smoking.daos.SmokingDAO;
import iac.smoking.daos.model.Mock;
import iac.smoking.exceptions.SmokingException;
import iac.smoking.services.SmokingService;
import iac.smoking.services.SmokingZipService;
import iac.smoking.services.model.FileDTO;
import iac.smoking.services.model.MockDTO;
import iac.smoking.services.model.Tree;
import iac.smoking.services.model.TreeNode;
import iac.smoking.utils.SmokingUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Common service. 
 * 
 */
@SuppressWarnings({"java:S3740"})
public class SmokingServiceImpl implements SmokingService {
	
	// Shared by every instance; the debug lines log each public entry point with its id.
	private static final Logger LOG = LoggerFactory.getLogger(SmokingServiceImpl.class);
	
	// All three collaborators come from the constructor and are never reassigned here.
	protected SmokingDAO smokingDAO;
	protected MessageSource messageSource;
	protected SmokingZipService zipService;
	
	/**
	 * Constructor to inject dependencies.
	 * @param messageSource
	 * @param smokingDAO
	 * @param zipService
	 */
	public SmokingServiceImpl(MessageSource messageSource, SmokingDAO smokingDAO, SmokingZipService zipService) {
		this.messageSource = messageSource;
		this.smokingDAO = smokingDAO;
		this.zipService = zipService;
	}
	
	//tree
	
	/**
	 * Transforms a list of mocks, in the {@link Tree} structure.
	 * @return {@link Tree}
	 */
	protected Tree getTree() {
		// The root label is read from the message bundle in the JVM default locale, as are all
		// error texts below.
		String title = messageSource.getMessage(MessageConstants.TITLE,null, Locale.getDefault()); 
		TreeNode root = new TreeNode(title);
		Tree tree = new Tree(root);
		// One map for the whole build, so each extension node and group node is created once and
		// later mocks with the same key are added under it.
		Map<String,TreeNode> treeNodeMap = new ConcurrentHashMap<>();
		// Nothing is cached: each call rebuilds the tree from the DAO. A null map yields a tree
		// holding only the root.
		Map<String,Mock> mockMap = smokingDAO.getAll();
		
		if(mockMap!=null) {
			for(Mock mock : mockMap.values()) {
				loadMock(treeNodeMap, mock, root);
			}
		}
		
		return tree;
	}
	
	/**
	 * Looks for a given {@link TreeNode} identifier.
	 * @param tree
	 * @param nodeId (Tree Node's identifier)
	 */
	protected TreeNode getTreeNode(Tree tree, String nodeId) {
		TreeNode node = null;
		
		if(tree!=null && StringUtils.isNotBlank(nodeId)) {
			// The index is rebuilt on each call. Building it also sets parent links, which
			// getTree(String) relies on.
			Map<String,TreeNode> index = getIndex(tree);
			node = index.get(nodeId);
		}
		
		return node;
	}
	
	/**
	 * Converts a list to map.
	 * @param list
	 * @return {@link Map}
	 */
	protected Map<String,Mock> toMap(List<Mock> list){
		// A later mock with an id already seen replaces the earlier one.
		Map<String,Mock> index = new ConcurrentHashMap<>();
		
		if(list!=null) {
			for(Mock mock : list) {
				index.put(mock.getId(), mock);
			}
		}
		
		return index;
	}
	
	/**
	 * Loads a mock in a Tree structure.
	 * @param map
	 * @param mock
	 * @param root
	 */
	protected void loadMock(Map<String,TreeNode> map, Mock mock, TreeNode root) {
		// Mocks with a blank id or no extension are left out of the tree.
		String ext = SmokingUtils.getExt(mock.getId());
		boolean disabled = mock.isDisabled();
		boolean editable = mock.isEditable();
		String nodeId = mock.getId();
		
		if(nodeId!=null && nodeId.trim().length()>0 && StringUtils.isNotBlank(ext)) {
			//extension 
			TreeNode mimeNode = map.get(ext);
			if(mimeNode==null) {
				mimeNode = new TreeNode(ext, ext.toUpperCase());
				map.put(mimeNode.getId(), mimeNode);
				root.getChildren().add(mimeNode);
			}
			
			String parentNodeId = null;
			// The group id is the text before the first "_". Failing that, it is the text before
			// the last ".". For example, "users_list.json" and "users.json" both go under "users".
			int index = nodeId.indexOf("_");
			if(index > 0)
				parentNodeId = nodeId.substring(0, index);
			else {
				int lastIndex = nodeId.lastIndexOf(".");
				if(lastIndex > 0)
					parentNodeId = nodeId.substring(0, lastIndex);
			}
			
			//parent
			TreeNode parent = map.get(parentNodeId); 
			if(parent==null) {
				// A group node uses its id as its label and is attached under the extension node
				// of the first mock that creates it.
				parent = new TreeNode(parentNodeId, parentNodeId);
				map.put(parent.getId(), parent);
				mimeNode.getChildren().add(parent);
			}
				
			//child
			TreeNode child = new TreeNode(nodeId);
			child.setDisabled(disabled); //disabled
			child.setEditable(editable); //editable
			map.put(child.getId(), child);
			parent.getChildren().add(child);
		}
		
	}
	
	/**
	 * Processes {@link Tree} and get all the {@link TreeNode}
	 * @param tree
	 * @return {@link Map}
	 */
	protected Map<String,TreeNode> getIndex(Tree tree){
		Map<String,TreeNode> index = new ConcurrentHashMap<>();
		TreeNode root = tree.getRoot();
		
		loadIndex(index, root);
		
		return index;
	}
	
	/**
	 * Loads index.
	 * @param index
	 * @param node
	 */
	protected void loadIndex(Map<String,TreeNode> index, TreeNode node) {
		
		if(node!=null) {
			// Nodes that share an id overwrite one another here, so the last one visited wins.
			index.put(node.getId(), node);
		
			for(TreeNode subnode : node.getChildren()) {
				// Parent links exist only on trees that have passed through this walk.
				subnode.setParent(node);
				loadIndex(index, subnode);
			}
		}
	}
	
	/**
	 * Converts a {@link Mock} to a {@link MockDTO}.
	 * @param mock
	 * @return {@link MockDTO}
	 */
	protected MockDTO toMockDTO(Mock mock) {
		MockDTO dto = null;
		
		if(mock!=null) {
			// HttpStatus.resolve returns null for a code it does not know, so the DTO status can
			// be null.
			HttpStatus status = HttpStatus.resolve(mock.getStatusCode());
			dto = new MockDTO();
			dto.setData(mock.getData());
			dto.setId(mock.getId());
			dto.setDisabled(mock.isDisabled());
			dto.setStatus(status);
		}
		
		return dto;
	}
	
	//dtos
	
	/**
	 * Creates a {@link MockDTO} from a {@link TreeNode}.
	 * @param node
	 * @return {@link MockDTO}
	 * <p>
	 * In this case, data attribute is null.
	 */
	protected MockDTO toMockDTO(TreeNode node) {
		MockDTO dto = null;
		
		if(node!=null) {
			dto = new MockDTO();
			dto.setId(node.getId());
			// A node found only in the tree is reported as disabled, with no status and no data.
			dto.setDisabled(true);
		}
		
		return dto;
	}
	
	/**
	 * Disables a mock.
	 * @param mock
	 * @param disabled
	 */
	protected void disableMock(Mock mock, boolean disabled) {
		String id = mock.getId();
		mock.setDisabled(disabled);
		// The flag is changed on the object before saving, so it stays changed in memory even when
		// the save fails.
		boolean ok = smokingDAO.save(mock);
		
		if(!ok) {
			String error = disabled ? MessageConstants.DISABLE_MOCK_ERROR : MessageConstants.ENABLE_MOCK_ERROR;
			
			throw new SmokingException(messageSource.getMessage(error,new Object[] {id}, Locale.getDefault()));
		}
	}

	/**
	 * Disables all the visible virtual file within a directory.
	 * @param id
	 * @param disabled
	 * @return {@link Tree}
	 */
	protected Tree disableDir(String id, boolean disabled) {
		Tree tree = getTree();
		TreeNode node = getTreeNode(tree, id);
		// An unknown id, or a node with no children, changes nothing and simply returns the
		// freshly built tree.
		List<TreeNode> children = node!=null ? node.getChildren() : null;
		
		if(!CollectionUtils.isEmpty(children)) {
			boolean ok = true;
			
			for(TreeNode child : children) {
				String nodeId = child.getId();
				// Children that have no stored mock, such as group nodes, are skipped.
				Mock childMock = smokingDAO.get(nodeId.trim());
				
				if(childMock!=null) {
					childMock.setDisabled(disabled);
					// The save is called before the && so every child is still saved after an
					// earlier failure. For example, results true, false, true leave ok false and
					// the error is thrown after the loop.
					ok = smokingDAO.save(childMock) && ok;
					LOG.debug("id={}:ok={}", childMock.getId(), ok);
				}
			}
			
			if(!ok) {
				String error = disabled ? MessageConstants.DISABLE_DIR_ERROR : MessageConstants.ENABLE_DIR_ERROR;
				
				throw new SmokingException(messageSource.getMessage(error,new Object[] {id}, Locale.getDefault()));
			}
		}
		
		return tree;
	}
	
	/**
	 * Disables or enables a mock.
	 * @param id
	 */
	protected void disable(String id, boolean disabled) {
		
		try {
			// An id stored in the DAO is a single mock. Any other id is treated as a tree node
			// whose direct children are toggled.
			Mock mock = smokingDAO.get(id);
			
			if(mock!=null)
				disableMock(mock, disabled);
			else
				disableDir(id, disabled);
		}
		catch(SmokingException e) {
			// Errors that already carry a specific message pass through unchanged. Any other
			// exception is replaced by the generic enable or disable message.
			throw e;
		}
		catch(Exception e) {
			String error = disabled ? MessageConstants.DISABLE_ERROR : MessageConstants.ENABLE_ERROR;
			
			throw new SmokingException(messageSource.getMessage(error,new Object[] {id}, Locale.getDefault()));
		}
		
	}
	
	/**
	 * Checks data to create or update a mock.
	 * @param mockDTO
	 * @throws SmokingException
	 */
	protected void check(MockDTO mockDTO) {
		boolean ok = false;
		String id = null;
		
		if(mockDTO!=null) {
			id = mockDTO.getId();
			HttpStatus status = mockDTO.getStatus();
			byte[] data = mockDTO.getData();
						
			// A mock is valid only with a non-blank id, a status and a data array. An empty array
			// still passes.
			ok = StringUtils.isNotBlank(id) && status!=null && data!=null;
		}
		
		if(!ok)
			throw new SmokingException(messageSource.getMessage(MessageConstants.SAVE_ERROR,new Object[] {id!=null?id:""}, Locale.getDefault()));
	}
	
	/**
	 * @see SmokingService#save(MockDTO)
	 */
	@Override
	public void save(MockDTO mockDTO) {
		LOG.debug("save");
		check(mockDTO);
		String id = null;
		boolean ok = false;
		
		try {
			id = mockDTO.getId();
			Mock mock = smokingDAO.get(id);
			
			// A new mock takes its id from the DTO. An existing one keeps its stored id and has
			// only its data, status and disabled flag overwritten.
			if(mock==null) {
				mock = new Mock();
				mock.setData(mockDTO.getData());
				mock.setDisabled(mockDTO.isDisabled());
				mock.setId(mockDTO.getId());
				mock.setStatusCode(mockDTO.getStatus().value());
				
				ok = smokingDAO.save(mock);
			}
			else {
				mock.setData(mockDTO.getData());
				mock.setStatusCode(mockDTO.getStatus().value());
				mock.setDisabled(mockDTO.isDisabled());
				
				ok = smokingDAO.save(mock);
			}
			
			if(!ok)
				throw new SmokingException(messageSource.getMessage(MessageConstants.SAVE_ERROR,new Object[] {id}, Locale.getDefault()));
			
		}
		catch(SmokingException e) {
			throw e;
		}
		catch(Exception e) {
			// The original exception is replaced and not logged.
			throw new SmokingException(messageSource.getMessage(MessageConstants.SAVE_ERROR,new Object[] {id}, Locale.getDefault()));
		}
		
	}

	/**
	 * @see SmokingService#delete(String)
	 */
	@Override
	public void delete(String id) {
		LOG.debug("delete:id={}", id);
		boolean ok=false;
		
		try {
			// A DAO exception is logged and then reported as the same delete error as a false
			// result.
			ok = smokingDAO.delete(id);
		}
		catch(Exception e) {
			LOG.error("delete:error={}", e.getMessage());
		}
		
		if(!ok)
			throw new SmokingException(messageSource.getMessage(MessageConstants.DELETE_ERROR,new Object[] {id}, Locale.getDefault()));
	}

	/**
	 * @see SmokingService#disable(String)
	 */
	@Override
	public void disable(String id) {
		LOG.debug("disable:id={}",id);
		disable(id, true);
	}

	/**
	 * @see SmokingService#enable(String)
	 */
	@Override
	public void enable(String id) {
		LOG.debug("enable:id={}",id);
		disable(id, false);
	}

	/**
	 * @see SmokingService#get(String)
	 */
	@Override
	public MockDTO get(String id) {
		LOG.debug("get:id={}", id);
		MockDTO mockDTO = null;
		
		try {
			Mock mock = smokingDAO.get(id);
			
			// Falls back to the tree, so a group or extension id returns a data-less DTO. An id
			// found nowhere returns null.
			if(mock!=null)
				mockDTO = toMockDTO(mock);
			else {
				Tree tree = getTree();
				TreeNode node = getTreeNode(tree, id);				
				mockDTO = toMockDTO(node);
			}
		}
		catch(Exception e) {
			throw new SmokingException(messageSource.getMessage(MessageConstants.GET_ERROR,new Object[] {id}, Locale.getDefault()));
		}
		
		return mockDTO;
	}

	/**
	 * @see SmokingService#getTree(String)
	 */
	@Override
	public Tree getTree(String id) {
		LOG.debug("getTree:id={}",id);
		Tree tree = getTree();
		TreeNode node = getTreeNode(tree, id);
		// Selecting a leaf selects its parent. This works only because getTreeNode's indexing has
		// set the parent links.
		TreeNode selectedNode = node!=null && node.isLeaf() ? node.getParent() : node; //leaf is not selectable, only parent!
		
		if(selectedNode==null)
			selectedNode = tree.getRoot();
		
		tree.setSelectedNode(selectedNode);
		
		return tree;
	}

	/**
	 * @see SmokingService#importMocks(MultipartFile)
	 */
	@Override
	public boolean importMocks(MultipartFile file) {
		boolean ok = false;
		
		try {
			byte[] data = file.getBytes();
			LOG.debug("importMocks:file={}", file.getOriginalFilename());
			Map<String, Mock> map = zipService.unzip(data); 
			// A null map from the zip service, or any exception, makes the import return false
			// instead of throwing.
			ok = map != null && smokingDAO.saveAll(map);
		}
		catch(Exception e) {
			LOG.error("importMocks:error={}", e.getMessage());
		}
		
		return ok;
	}

	/**
	 * @see SmokingService#exportMocks()
	 */
	@Override
	public FileDTO exportMocks() {
		LOG.debug("exportMocks");
		Map<String,Mock> map = smokingDAO.getAll();
		
		// Exports every stored mock, disabled ones included.
		return zipService.zip(map);
	}

}
