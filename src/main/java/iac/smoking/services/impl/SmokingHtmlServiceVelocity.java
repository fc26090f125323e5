/*
 * Renders HTML by merging Velocity templates from the classpath: node.vm for a tree node and
 * form.vm for a mock form, with the given headers in the context. The engine is configured once in
 * the constructor, and each call fetches its template from it and writes the merge into a string.
 */
package iac.smoking.services.impl;

import iac.smoking.services.SmokingHtmlService;
import iac.smoking.services.model.MockForm;
import iac.smoking.services.model.TreeNode;

import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class SmokingHtmlServiceVelocity implements SmokingHtmlService {
    private static final Logger LOG = LoggerFactory.getLogger(SmokingHtmlServiceVelocity.class);
    private VelocityEngine engine;

    public SmokingHtmlServiceVelocity() {
        this.engine = new VelocityEngine();
        // Both properties point the engine at the classpath, so node.vm and form.vm must be
        // resources on it.
        engine.setProperty("resource.loader", "class");
        engine.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
    }

    public String getHtml(TreeNode treeNode, Map<String, String> headers) {
        LOG.debug("getHtml:TreeNode");
        List<TreeNode> children = (treeNode != null) ? treeNode.getChildren() : null;
        if (!CollectionUtils.isEmpty(children)) {
            // Sorts the node's own child list in place by the children's natural order, so the
            // template sees them sorted; a null node or empty list is skipped.
            Collections.sort(children);
        }
        Template t = engine.getTemplate("node.vm");
        VelocityContext context = new VelocityContext();
        // The template sees the variables node and headers; a null node is still put in the
        // context.
        context.put("node", treeNode);
        context.put("headers", headers);
        StringWriter writer = new StringWriter();
        t.merge(context, writer);
        return writer.toString();
    }

    public String getHtml(MockForm form, Map<String, String> headers) {
        LOG.debug("getHtml:MockForm");
        Template t = engine.getTemplate("form.vm");
        VelocityContext context = new VelocityContext();
        context.put("form", form);
        context.put("headers", headers);
        StringWriter writer = new StringWriter();
        t.merge(context, writer);
        return writer.toString();
    }
}
