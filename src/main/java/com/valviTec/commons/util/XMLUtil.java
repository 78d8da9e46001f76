package com.valviTec.commons.util;

import com.valviTec.commons.exception.XMLException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Helpers to create, build and parse DOM documents.
 */
public class XMLUtil {
	
	/**
	 * @return a new, empty document.
	 */
	public static Document createDocument() throws XMLException {
		return newDocumentBuilder().newDocument();
	}
	
	/**
	 * Appends a child element to parent.
	 * 
	 * @param text the child's text
	 * @param attributes the child's attributes as name, value pairs
	 * @return the new child
	 */
	public static Element addChild(Element parent, String name, String text, String[] attributes) {
		Element child = parent.getOwnerDocument().createElement(name);
		child.setTextContent(text);
		for (int i = 0; i < attributes.length; i += 2) {
			child.setAttribute(attributes[i], attributes[i+1]);
		}
		parent.appendChild(child);
		return child;
	}
	
	/**
	 * Parses a file into a namespace-aware document.
	 * 
	 * @throws XMLException if the file can't be read or parsed
	 */
	public static Document parseDocument(File file) throws XMLException {
		try {
			return newDocumentBuilder().parse(file);
		} catch (SAXException | IOException e) {
			throw new XMLException(e);
		}
	}
	
	private static DocumentBuilder newDocumentBuilder() throws XMLException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new XMLException(e);
		}
	}
}
