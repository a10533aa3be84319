/*
 * Wraps a DOM document whose root is project, either new and empty or parsed from a file, and
 * gives each section a child element that is found or created by name. Sections keep a file as an
 * absolute path attribute. save writes the whole document through a Transformer with no
 * stylesheet, which copies it as it is.
 */
package com.lb.ltdrawer;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A project file: an XML document with root "project".
 */
public class XMLProject {
	private Document document;

	public XMLProject() throws ParserConfigurationException {
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(document.createElement("project"));
	}

	public XMLProject(File file) throws ParserConfigurationException, SAXException, IOException {
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * @return The root's child element of that name, added when missing.
	 */
	public Element getElement(String name) {
		// getElementsByTagName searches all descendants in document order, not just direct
		// children, so the first match anywhere under the root is returned.
		NodeList nodes = document.getDocumentElement().getElementsByTagName(name);
		if (nodes.getLength() > 0)
			return (Element) nodes.item(0);
		Element e = document.createElement(name);
		document.getDocumentElement().appendChild(e);
		return e;
	}

	public void setFileAttributes(Element e, File file) {
		// Removing the attribute makes getFile return null later, which the audio test relies on
		// for an empty project.
		if (file == null)
			e.removeAttribute("path");
		else
			e.setAttribute("path", file.getAbsolutePath());
	}

	public File getFile(Element e) {
		return e.hasAttribute("path") ? new File(e.getAttribute("path")) : null;
	}

	public void save(File file) throws TransformerException {
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
	}
}
