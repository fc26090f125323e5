/*
 * Models one node of the mock tree: its child list, a link back to its parent, display flags and
 * an error message. Ordering compares ids only, so sorting children ignores their names.
 */
package iac.smoking.services.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of the tree; a leaf is a mock. Nodes sort by id.
 */
public class TreeNode implements Comparable<TreeNode> {

    protected String id;
    protected String name;
    /**
     * Starts empty and is handed out as is, so callers add children through getChildren; adding a
     * child does not set that child's parent, and setParent has to be called on its own.
     */
    protected List<TreeNode> children = new ArrayList<>();
    protected TreeNode parent;
    protected boolean disabled;
    protected boolean editable;
    protected String error;

    public TreeNode(String id) {
        // The displayed name defaults to the id.
        this(id, id);
    }

    public TreeNode(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    /**
     * Any node with no children counts as a leaf, including a group that holds no mocks yet.
     */
    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public int compareTo(TreeNode o) {
        // Plain string order: users_10.json sorts before users_2.json, because the character 1
        // comes before 2. A null id throws NullPointerException.
        return id.compareTo(o.id);
    }
}
