/*
 * Parses a JSP or HTML page with the NekoHTML DOM parser into a tree whose Document is a
 * JSPDocumentImpl, then turns that tree into Externalizable objects. A load method stores the
 * parsed tree in rootNode. findNode and readObject search its top-level children by id.
 * loadJSPFile and loadJSPContent convert the whole tree and then clear rootNode. Conversion walks
 * the DOM recursively, and createObject asks the registered ObjectMakers for an object per node,
 * so addObjectMaker must be called before any conversion.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.Externalizable;
import com.obmerex.util.xmlloader.ObjectMaker;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.cyberneko.html.HTMLEventInfo;
import org.cyberneko.html.filters.DefaultFilter;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class JSPLoader
{
	/**
	 * Makers consulted by createObject in the order they were added; the first one that returns a
	 * non-null object wins.
	 */
	private Vector objMakers = new Vector(10);
	private Document document;
	/**
	 * Root of the last parsed tree, which is the Document itself; it is null before any load and
	 * again after loadJSPFile or loadJSPContent has converted it.
	 */
	private Node rootNode;

	public InputStream getInputStream(String fileName) throws Exception
	{
		String xmlSource = fileName;
		
		//如果http://localhost:9086/emengine/imagemap/map1.jsp
		//fileName.indexOf(":") == 5
		//如果是d:/emengine/imagemap/map1.jsp
		//fileName.indexOf(":") == 1
		if (fileName.indexOf(":") != -1)//如果有:号 说明是个url
		{
			if (fileName.indexOf(":") <= 2)//如果是盘符 说明是个本地文件
			{
				xmlSource = new StringBuffer("file:///").append(fileName).toString();
				URL url = new URL(xmlSource);
				xmlSource = url.toString();
			}
			URL url = new URL(xmlSource);
			// The caller must close the returned stream; loadJSPFile does this in a finally block.
			return url.openStream();	
		}
		else //普通文件或者 以相对路径存在的文件
		{
			FileInputStream fileStream = new FileInputStream(fileName);
			return fileStream;
		}		
	}	
	
	/**
	 * Tries the name as a local file first. If opening or parsing it throws, the exception is
	 * printed and the name is tried as a URL and then as a class resource. Only rootNode changes;
	 * nothing is converted.
	 */
	public void loadJSPDocument(String fileName) throws Exception
	{
		try
		{
			FileInputStream fileStream = new FileInputStream(fileName);
			try
			{
				loadJSPDocument(fileStream);
			}
			finally
			{
				fileStream.close();
			}
			return;
		}
		catch (Exception e)
		{
			System.out.println(e);
		}

		String xmlSource;
		
		//如果http://localhost:9086/emengine/imagemap/map1.jsp
		//fileName.indexOf(":") == 5
		//如果是d:/emengine/imagemap/map1.jsp
		//fileName.indexOf(":") == 1
		if (fileName.indexOf(":") != -1)//如果有:号 说明是个url
		{
			if (fileName.indexOf(":") <= 2)//如果是盘符 说明是个本地文件
			{
				xmlSource = new StringBuffer("file:///").append(fileName).toString();
				URL url = new URL(xmlSource);
				xmlSource = url.toString();
			}
			else//是真正的URL,不用进行修改
				xmlSource = fileName;
		}
		else //普通文件或者 以相对路径存在的文件
			xmlSource = fileName;
		
		InputStream in;
		try//可以使用这种方式用于装载远程的jsp
		{
			// If the string is not a valid URL or cannot be opened, it is looked up as a class
			// resource, relative to this class's package unless it starts with a slash; that
			// lookup gives null instead of throwing.
			URL url = new URL(xmlSource);
			in = url.openStream();
		}
		catch (Exception ex)
		{
			in = getClass().getResourceAsStream(xmlSource);
		}

		// A null stream only prints a warning and leaves rootNode as it was.
		if (in != null)
		{
			try
			{
				loadJSPDocument(in);
			}
			finally
			{
				in.close();
			}
		}
		else
		{
			System.out.println(new StringBuffer("Warning failed to load the XML File:").append(fileName).toString());
		}
		return;
	}

	/**
	 * Checks only the direct children of rootNode, in document order, and returns the first
	 * element whose id attribute equals nodeId exactly. It returns null if nothing is loaded or
	 * nothing matches. nodeId must not be null.
	 */
	public Node findNode(String nodeId)
	{
		if (rootNode == null)
		{
			return null;
		}
		NodeList children = rootNode.getChildNodes();
		int childrenSize = children.getLength();
		for (int i = 0; i < childrenSize; i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (nodeId.equals(getNodeAttribute("id", child)))
				{
					return child;
				}
			}
		}		
		return null;
	}
	
	/**
	 * Like findNode(String), but the element's node name must also match exactly.
	 */
	public Node findNode(String nodeName,String nodeId)
	{
		if (rootNode == null)
		{
			return null;
		}
		NodeList children = rootNode.getChildNodes();
		int childrenSize = children.getLength();
		for (int i = 0; i < childrenSize; i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if ((nodeId.equals(getNodeAttribute("id", child))) && (nodeName.equals(child.getNodeName())))
				{
					return child;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the node has no attribute of that name; only element nodes are passed in
	 * here.
	 */
	protected String getNodeAttribute(String attrName,Node node)
	{
		NamedNodeMap nm = node.getAttributes();
		Node attNode = nm.getNamedItem(attrName);
		if (attNode != null)
		{
			return attNode.getNodeValue();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Parses the whole stream and replaces rootNode only once parsing succeeds; parse errors
	 * propagate, and the stream is left open for the caller.
	 */
	public void loadJSPDocument(InputStream in) throws Exception
	{
		DOMParser parser = new DOMParser();
		parser.setProperty("http://apache.org/xml/properties/dom/document-class-name"
						  ,"com.obmerex.ide.editor.visualJsp.JSPDocumentImpl");
		// Pages that declare no encoding are read as GBK, and attribute names keep the case they
		// have in the source.
		parser.setProperty("http://cyberneko.org/html/properties/default-encoding","GBK");
		parser.setProperty("http://cyberneko.org/html/properties/names/elems","default");
		parser.setProperty("http://cyberneko.org/html/properties/names/attrs","no-change");
		parser.setFeature("http://cyberneko.org/html/features/balance-tags/document-fragment",true);
		// The tag balancer puts a TBODY of its own between TABLE and TR; TableWrapper lays out the
		// TR children of a TABLE, so that TBODY is dropped again (a TBODY of the page is kept).
		parser.setFeature("http://cyberneko.org/html/features/augmentations",true);
		parser.setProperty("http://cyberneko.org/html/properties/filters",
				new XMLDocumentFilter[] { new SynthesizedTbodyFilter() });

		InputSource src = new InputSource(in);

		parser.parse(src);

		Document document = parser.getDocument();

		this.rootNode = document;
	}

	/**
	 * Passes on everything but the start and end of a TBODY that the tag balancer synthesized.
	 */
	private static class SynthesizedTbodyFilter extends DefaultFilter
	{
		/**
		 * True only for a TBODY, in any letter case, whose augmentations carry an HTMLEventInfo
		 * marked as synthesized; with null augmentations or no event info the element is kept.
		 */
		private static boolean isSynthesizedTbody(QName element, Augmentations augs)
		{
			Object info = augs == null ? null : augs.getItem("http://cyberneko.org/html/features/augmentations");
			return "TBODY".equalsIgnoreCase(element.rawname) && info instanceof HTMLEventInfo
					&& ((HTMLEventInfo) info).isSynthesized();
		}

		/**
		 * Start and end tags are dropped as a pair, so the tree stays balanced and the rows inside
		 * attach to the enclosing TABLE.
		 */
		public void startElement(QName element, XMLAttributes attributes, Augmentations augs)
		{
			if (!isSynthesizedTbody(element, augs))
				super.startElement(element, attributes, augs);
		}

		public void endElement(QName element, Augmentations augs)
		{
			if (!isSynthesizedTbody(element, augs))
				super.endElement(element, augs);
		}
	}

	/**
	 * Closes the stream even when parsing fails, converts from the Document node down, then clears
	 * both fields, so findNode and readObject find nothing until the next load.
	 */
	public Externalizable loadJSPFile(String fileName) throws Exception
	{
		InputStream in = getInputStream(fileName);
		try
		{
			loadJSPDocument(in);
		}
		finally
		{
			in.close();
		}
		Externalizable obj = convertNodeToObject(this.rootNode);
		this.document = null;
		this.rootNode = null;
		return obj;
	}
	
	/**
	 * The stream belongs to the caller and is not closed here.
	 */
	public Externalizable loadJSPContent(InputStream in) throws Exception
	{
		loadJSPDocument(in);
		Externalizable obj = convertNodeToObject(this.rootNode);
		this.document = null;
		this.rootNode = null;
		return obj;
	}	

	public Externalizable readObject(String id)
	{
		Node node = findNode(id);
		return convertNodeToObject(node);
	}

	// wanna get a xmlnode for jsp xml object through node name
	public Externalizable readObject(String nodeName, String id)
	{
		Node node = findNode(nodeName,id);
		return convertNodeToObject(node);
	}

	public Externalizable convertNodeToObject(Node node)
	{
		return manageNode(node);
	}

	/**
	 * Creates the object for node and lets it initialize itself. If initializeFrom returns null,
	 * the object keeps what it took and no child is visited. Otherwise element, text and comment
	 * children are converted recursively and added in document order. CDATA sections, entity
	 * references and processing instructions are skipped.
	 */
	public Externalizable manageNode(Node node)
	{
		Externalizable obj = createObject(node);
		if (obj == null)//cause createObject didn't expect ProcessingInstruction
		{
			return null;
		}
		Externalizable retObj = obj.initializeFrom(node);
		if (retObj == null)
		{
			return obj;
		}

		NodeList children = node.getChildNodes();
		int childrenSize = children.getLength();
		for (int i = 0; i < childrenSize; i++)
		{
			Node child = children.item(i);
			switch (child.getNodeType())
			{
				case Node.ELEMENT_NODE :
				{
					Externalizable childObj = manageNode(child);
					obj.add(childObj);
					break;
				}
				case Node.TEXT_NODE :
				{
					Externalizable childObj = manageNode(child);
					obj.add(childObj);
					break;
				}
				case Node.CDATA_SECTION_NODE :
				{
					break;
				}
				
				case Node.ENTITY_REFERENCE_NODE :
				{
					break;
				}
				
				case Node.PROCESSING_INSTRUCTION_NODE :
				{
					break;
				}
				case Node.COMMENT_NODE :
				{
					Externalizable childObj = manageNode(child);
					obj.add(childObj);
					break;
				}

				case Node.DOCUMENT_NODE :
				{
					System.out.println("DOCUMENT_NODE");
					System.out.println(child.getNodeValue());
					break;
				}
			}
		}
		return obj;
	}

	/**
	 * Adds each new object to its parent pObj before initializeFrom runs, so the object already
	 * sits in its parent while it initializes. Element and text children recurse with the new
	 * object as parent. Comment children go through manageNode(Node) and are added afterwards.
	 */
	public Externalizable manageNode(Externalizable pObj, Node node)
	{
		Externalizable obj = createObject(node);
		if (obj == null)//cause createObject didn't expect ProcessingInstruction
		{
			return null;
		}
		pObj.add(obj);
		Externalizable retObj = obj.initializeFrom(node);
		if (retObj == null)
		{
			return obj;
		}

		NodeList children = node.getChildNodes();
		int childrenSize = children.getLength();
		for (int i = 0; i < childrenSize; i++)
		{
			Node child = children.item(i);
			switch (child.getNodeType())
			{
				case Node.ELEMENT_NODE :
				{
					manageNode(obj, child);
					break;
				}
				case Node.TEXT_NODE :
				{
					manageNode(obj, child);
					break;
				}
				case Node.CDATA_SECTION_NODE :
				{
					break;
				}
				case Node.ENTITY_REFERENCE_NODE :
				{
					break;
				}
				
				case Node.PROCESSING_INSTRUCTION_NODE :
				{
					break;
				}
				case Node.COMMENT_NODE :
				{
					Externalizable childObj = manageNode(child);
					obj.add(childObj);
					break;
				}

				case Node.DOCUMENT_NODE :
				{
					System.out.println("DOCUMENT_NODE");
					System.out.println(child.getNodeValue());
					break;
				}
			}
		}
		return obj;
	}

	/**
	 * Comments never reach the makers: they become an XMLNode named #comment whose value attribute
	 * holds the comment text. For other nodes the first non-null maker result is returned, or null
	 * when no maker matches. Any exception is printed and also yields null, which manageNode
	 * returns as its own result.
	 */
	protected Externalizable createObject(Node node)
	{
		try
		{
			if (node.getNodeType() == Node.COMMENT_NODE)
			{
				XMLNode element = new XMLNode();
				element.setNodeName("#comment");
				element.setAttrValue("value", node.getNodeValue());
				return element;
			}
			else
			{
				Externalizable obj = null;
				for (int i = 0; i < objMakers.size(); i++)
				{
					ObjectMaker objMaker = (ObjectMaker) objMakers.elementAt(i);
					obj = objMaker.createObject(node);
					if (obj != null)
					{
						return obj;
					}
				}
				return obj;
			}
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer("Error instantiating a bean from node: ").append(node.getNodeName()).append(". ").append(e).toString());
			return null;
		}
	}

	/**
	 * A maker added later is asked only when every earlier one returns null.
	 */
	public void addObjectMaker(ObjectMaker maker)
	{
		objMakers.addElement(maker);
	}
}
