/*
 * Wraps the root node of a mock tree and keeps track of which node is selected. The root is fixed
 * by the constructor.
 */
package iac.smoking.services.model;

/**
 * Tree of mocks: extension, group, mock.
 */
public class Tree {

    protected TreeNode root;
    /**
     * Null until a node is selected.
     */
    protected TreeNode selectedNode;

    public Tree(TreeNode root) {
        this.root = root;
    }

    public TreeNode getRoot() {
        return root;
    }

    public TreeNode getSelectedNode() {
        return selectedNode;
    }

    public void setSelectedNode(TreeNode selectedNode) {
        this.selectedNode = selectedNode;
    }
}
