/*
 * Pretty-prints an XML string by running it through an identity transform from the JDK's
 * TransformerFactory, indenting by two spaces. A null input gives null, and so does any input that
 * fails to parse or transform, after the failure is logged.
 */
package iac.smoking.utils;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLUtils {

	private static final Logger LOG = LoggerFactory.getLogger(XMLUtils.class);

	private XMLUtils() {
		// Throwing here keeps the class from being instantiated, even through reflection.
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Returns the xml indented, or null when it is not xml.
	 */
	public static String formatXml(String xml) {
		String formatted = null;
		if (xml != null) {
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// Keeps the XML declaration only if the input began with one. For example, <a/>
				// comes back without a <?xml ...?> header.
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xml.trim().startsWith("<?xml") ? "no" : "yes");
				// Without this vendor key the INDENT property alone leaves the indent width to the
				// transformer.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				StringWriter writer = new StringWriter();
				transformer.transform(new StreamSource(new StringReader(xml.trim())), new StreamResult(writer));
				formatted = writer.toString();
			} catch (Exception e) {
				// Only the message is logged; the caller just receives null.
				LOG.error("formatXml={}", e.getMessage());
			}
		}
		return formatted;
	}
}
