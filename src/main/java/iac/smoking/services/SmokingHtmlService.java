/*
 * Declares rendering of HTML pages from either a tree node or a mock form, each with a map of
 * headers.
 */
package iac.smoking.services;

import iac.smoking.services.model.MockForm;
import iac.smoking.services.model.TreeNode;

import java.util.Map;

public interface SmokingHtmlService {
    String getHtml(TreeNode node, Map<String, String> headers);
    String getHtml(MockForm form, Map<String, String> headers);
}
