package com.valviTec.testutils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Compares two DOM documents. Each node has a path: the root element is "//Name", a child
 * element adds "/Name[n]", n counting same-named siblings from 1, and an attribute adds
 * "/@name". A namespaced node is named prefix + ":" + local name, the prefix empty for the
 * default namespace. Nodes whose whole path matches a regular expression of the ignore list are
 * left out, with everything below them.
 */
public class DocumentComparisonUtil {
	
	/**
	 * Compares the documents' elements, attributes (in any order) and own texts (trimmed).
	 * Comments, processing instructions and white space between elements are no content.
	 * 
	 * @param ignoreList regular expressions over the paths of nodes to leave out, or null for none
	 * @param failOnDifference if true, the first difference throws an AssertionError
	 * 
	 * @return <code>true</code> if nothing differs, otherwise <code>false</code>.
	 */
	public static boolean compareDocuments(Document reference, Document result, List<String> ignoreList, boolean failOnDifference) {
		Element referenceRoot = reference.getDocumentElement();
		Element resultRoot = result.getDocumentElement();
		return compare(Map.<String, Node>of("//"+nameOf(referenceRoot), referenceRoot),
				Map.<String, Node>of("//"+nameOf(resultRoot), resultRoot), ignoreList, failOnDifference);
	}
	
	// Compares the nodes of both maps that have the same path, and descends into elements.
	private static boolean compare(Map<String, Node> referenceNodes, Map<String, Node> resultNodes, List<String> ignoreList, boolean failOnDifference) {
		Set<String> paths = new LinkedHashSet<String>(referenceNodes.keySet());
		paths.addAll(resultNodes.keySet());
		for (String path : paths) {
			if (isIgnored(path, ignoreList)) {
				continue;
			}
			Node referenceNode = referenceNodes.get(path);
			Node resultNode = resultNodes.get(path);
			String referenceValue = valueOf(referenceNode);
			String resultValue = valueOf(resultNode);
			if (referenceNode == null || resultNode == null || !referenceValue.equals(resultValue)) {
				if (failOnDifference) {
					throw new AssertionError("Documents differ at "+path+": reference "+referenceValue+", result "+resultValue);
				}
				return false;
			}
			if (referenceNode instanceof Element
					&& !compare(contentOf(path, referenceNode), contentOf(path, resultNode), ignoreList, failOnDifference)) {
				return false;
			}
		}
		return true;
	}
	
	private static boolean isIgnored(String path, List<String> ignoreList) {
		if (ignoreList != null) {
			for (String regex : ignoreList) {
				if (path.matches(regex)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private static String nameOf(Node node) {
		if (node.getNamespaceURI() == null) {
			return node.getNodeName();
		}
		return (node.getPrefix() == null ? "" : node.getPrefix())+":"+node.getLocalName();
	}
	
	// An attribute's value, or an element's own text, trimmed; null for a missing node.
	private static String valueOf(Node node) {
		if (node == null) {
			return null;
		}
		if (node instanceof Attr) {
			return node.getNodeValue();
		}
		StringBuilder text = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.TEXT_NODE || children.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(children.item(i).getNodeValue());
			}
		}
		return text.toString().trim();
	}
	
	// The attributes and child elements of an element, by their paths.
	private static Map<String, Node> contentOf(String path, Node element) {
		Map<String, Node> content = new LinkedHashMap<String, Node>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			content.put(path+"/@"+nameOf(attributes.item(i)), attributes.item(i));
		}
		Map<String, Integer> counts = new HashMap<String, Integer>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				String name = nameOf(children.item(i));
				counts.merge(name, 1, Integer::sum);
				content.put(path+"/"+name+"["+counts.get(name)+"]", children.item(i));
			}
		}
		return content;
	}
}
