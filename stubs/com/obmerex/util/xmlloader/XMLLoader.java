/*
 * Stand-in for the maker's XML loading library (com.obmerex.util.xmlloader), which is not
 * available. Written from its callers in this tree (design as in
 * com.obmerex.ide.editor.visualJsp.JSPLoader and com.obmerex.ide.reverse.engin.NewXMLLoader).
 */
package com.obmerex.util.xmlloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses an XML document with the JDK DOM parser and turns its root element into a tree of
 * Externalizable objects through the registered ObjectMakers.
 * <p>
 * Elements, text (also whitespace between elements), CDATA sections and comments are offered to
 * the makers; processing instructions are dropped. A node no maker accepts is left out together
 * with its subtree.
 */
public class XMLLoader {

	private Vector objMakers = new Vector(10);

	public XMLLoader() {
	}

	/**
	 * Registration order decides which maker gets a node first.
	 */
	public void addObjectMaker(ObjectMaker maker) {
		objMakers.addElement(maker);
	}

	/**
	 * Loads a file. The name is tried as a file path, then as a URL, then as a class-path
	 * resource (for example "/profiles/htmlFlowProfile.xml").
	 * 
	 * @return the object made for the root element, or null when no maker accepts it
	 * @throws Exception when the file cannot be found or read, or is not well-formed XML
	 */
	public Object loadXMLFile(String fileName) throws Exception {
		InputStream in = getInputStream(fileName);
		try {
			return loadXMLContent(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Loads a document from a stream. The encoding comes from the stream itself (byte order mark
	 * or XML declaration; UTF-8 when neither says otherwise). The caller owns the stream and must
	 * close it.
	 */
	public Object loadXMLContent(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(false);
		// A DOCTYPE naming a DTD on the web must not make loading wait for the network.
		setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new InputSource(in));
		return convertNodeToObject(document.getDocumentElement());
	}

	private static void setFeature(DocumentBuilderFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (Exception e) {
			// a parser without this feature loads as it is
		}
	}

	private InputStream getInputStream(String fileName) throws Exception {
		File file = new File(fileName);
		if (file.isFile()) {
			return new FileInputStream(file);
		}
		// A name with a scheme of more than one letter ("file:", "http:", "bundleentry:") is a
		// URL; a single letter before ':' is a drive.
		int idx = fileName.indexOf(':');
		if (idx > 1) {
			try {
				return new URL(fileName).openStream();
			} catch (Exception e) {
				// tried as a class-path resource below
			}
		}
		InputStream in = getClass().getResourceAsStream(fileName);
		if (in == null) {
			throw new FileNotFoundException(fileName);
		}
		return in;
	}

	public Object convertNodeToObject(Node node) {
		return manageNode(node);
	}

	/**
	 * Builds the object for the node and its subtree depth first and returns it without attaching
	 * it anywhere. When initializeFrom returns null the node's children are not loaded. Children
	 * for which no object is made are not added.
	 */
	public Externalizable manageNode(Node node) {
		Externalizable obj = createObject(node);
		if (obj == null) {
			return null;
		}
		Externalizable retObj = obj.initializeFrom(node);
		if (retObj == null) {
			return obj;
		}

		NodeList children = node.getChildNodes();
		int childrenSize = children.getLength();
		for (int i = 0; i < childrenSize; i++) {
			Node child = children.item(i);
			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
			case Node.COMMENT_NODE: {
				Externalizable childObj = manageNode(child);
				if (childObj != null) {
					obj.add(childObj);
				}
				break;
			}
			default:
				// processing instructions (entity references are expanded by the parser)
				break;
			}
		}
		return obj;
	}

	/**
	 * Offers the node to the makers in registration order; the first non-null result wins. Null
	 * comes back when no maker accepts the node or a maker throws.
	 */
	protected Externalizable createObject(Node node) {
		try {
			for (int i = 0; i < objMakers.size(); i++) {
				ObjectMaker objMaker = (ObjectMaker) objMakers.elementAt(i);
				Externalizable obj = objMaker.createObject(node);
				if (obj != null) {
					return obj;
				}
			}
			return null;
		} catch (Exception e) {
			System.out.println(new StringBuffer("Error instantiating a bean from node: ")
					.append(node.getNodeName()).append(". ").append(e).toString());
			return null;
		}
	}
}
