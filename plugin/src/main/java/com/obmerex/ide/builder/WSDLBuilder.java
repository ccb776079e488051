package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Writes the web-service description (WSDL 1.1, document/literal) of one business logic file:
 * every "operation" becomes a WSDL operation whose request and response elements hold the
 * operation's input and output data. The file is saved as trxCode.wsdl in the output path.
 * <p>
 * refData entries become simple elements typed from the data dictionary; refColl entries become
 * a list element with one "record" element per row, holding the collection's fields.
 */
public class WSDLBuilder extends AbstractBuilder {

	public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
	public static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
	public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	public static final String HTTP_TRANSPORT = "http://schemas.xmlsoap.org/soap/http";

	/**
	 * 数据字典
	 */
	private XMLNode dataDictionary;

	private IProject project;

	/**
	 * 业务逻辑文件内容
	 */
	private XMLNode bizNode;

	/**
	 * <p>
	 * 方法功能说明：生成WSDL文件
	 * </p>
	 * 
	 * @param srcFile
	 *            源文件路径
	 */
	public void buildMCITransaction(String srcFile) {
		this.srcFileName = srcFile;
		try {
			// Made with the no-argument constructor, the builder finds its project and data
			// dictionary from the file's location.
			try {
				if (project == null) {
					IFile file = ResourcesPlugin.getWorkspace().getRoot()
							.getFileForLocation(new Path(srcFile));
					if (file != null) {
						project = file.getProject();
					}
				}
				if (dataDictionary == null && project != null) {
					dataDictionary = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
				}
			} catch (Exception e) {
				// Without a dictionary every field is written as xsd:string.
			}

			bizNode = loadXMLContent(srcFileName);
			if (bizNode == null) {
				return;
			}
			String trxCode = bizNode.getAttrValue("trxCode");
			if (trxCode == null || trxCode.length() == 0) {
				reportError("trxCode not set, no WSDL built for " + srcFileName, null);
				return;
			}
			XMLNode definitions = buildDefinitions(trxCode);
			String fileName = dstPath + "/" + trxCode + ".wsdl";
			saveXMLFile(fileName, definitions);
			toConsole("WSDL \"" + fileName + "\" is built.");
		} catch (Exception e) {
			reportError("Failed to build the WSDL. Exception: " + e, e);
		}
	}

	/**
	 * Builds the whole wsdl:definitions tree for the business logic with the given code.
	 */
	XMLNode buildDefinitions(String trxCode) {
		String tns = "urn:" + trxCode;

		XMLNode definitions = new XMLNode("wsdl:definitions");
		definitions.setAttrValue("name", trxCode);
		definitions.setAttrValue("targetNamespace", tns);
		definitions.setAttrValue("xmlns:tns", tns);
		definitions.setAttrValue("xmlns:wsdl", WSDL_NS);
		definitions.setAttrValue("xmlns:soap", SOAP_NS);
		definitions.setAttrValue("xmlns:xsd", XSD_NS);
		String doc = bizNode.getAttrValue("name");
		if (doc != null && doc.length() > 0) {
			definitions.add(documentation(doc));
		}

		XMLNode types = new XMLNode("wsdl:types");
		definitions.add(types);
		XMLNode schema = new XMLNode("xsd:schema");
		schema.setAttrValue("targetNamespace", tns);
		schema.setAttrValue("elementFormDefault", "qualified");
		types.add(schema);

		XMLNode portType = new XMLNode("wsdl:portType");
		portType.setAttrValue("name", trxCode + "PortType");

		XMLNode binding = new XMLNode("wsdl:binding");
		binding.setAttrValue("name", trxCode + "SoapBinding");
		binding.setAttrValue("type", "tns:" + trxCode + "PortType");
		XMLNode soapBinding = new XMLNode("soap:binding");
		soapBinding.setAttrValue("style", "document");
		soapBinding.setAttrValue("transport", HTTP_TRANSPORT);
		binding.add(soapBinding);

		Vector messages = new Vector();
		Vector childs = bizNode.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode opNode = (XMLNode) childs.elementAt(i);
			if (!"operation".equals(opNode.getNodeName())) {
				continue;
			}
			String opId = opNode.getAttrValue("id");
			if (opId == null || opId.length() == 0) {
				continue;
			}
			String request = opId + "Request";
			String response = opId + "Response";

			// 请求/应答数据
			schema.add(buildElement(request, opNode.getChild("input")));
			schema.add(buildElement(response, opNode.getChild("output")));
			messages.add(buildMessage(request));
			messages.add(buildMessage(response));

			XMLNode portOp = new XMLNode("wsdl:operation");
			portOp.setAttrValue("name", opId);
			String opDoc = opNode.getAttrValue("name");
			if (opNode.getDocument() != null && opNode.getDocument().trim().length() > 0) {
				opDoc = opNode.getDocument().trim();
			}
			if (opDoc != null && opDoc.length() > 0) {
				portOp.add(documentation(opDoc));
			}
			XMLNode input = new XMLNode("wsdl:input");
			input.setAttrValue("message", "tns:" + request);
			portOp.add(input);
			XMLNode output = new XMLNode("wsdl:output");
			output.setAttrValue("message", "tns:" + response);
			portOp.add(output);
			portType.add(portOp);

			XMLNode bindOp = new XMLNode("wsdl:operation");
			bindOp.setAttrValue("name", opId);
			XMLNode soapOp = new XMLNode("soap:operation");
			soapOp.setAttrValue("soapAction", trxCode + "/" + opId);
			bindOp.add(soapOp);
			XMLNode bindIn = new XMLNode("wsdl:input");
			bindIn.add(literalBody());
			bindOp.add(bindIn);
			XMLNode bindOut = new XMLNode("wsdl:output");
			bindOut.add(literalBody());
			bindOp.add(bindOut);
			binding.add(bindOp);
		}

		// WSDL 1.1 order: types, message, portType, binding, service.
		for (int i = 0; i < messages.size(); i++) {
			definitions.add((XMLNode) messages.elementAt(i));
		}
		definitions.add(portType);
		definitions.add(binding);

		XMLNode service = new XMLNode("wsdl:service");
		service.setAttrValue("name", trxCode + "Service");
		XMLNode port = new XMLNode("wsdl:port");
		port.setAttrValue("name", trxCode + "Port");
		port.setAttrValue("binding", "tns:" + trxCode + "SoapBinding");
		XMLNode address = new XMLNode("soap:address");
		// The deployment address is not known here; the project name stands for the web context.
		String context = project == null ? "" : project.getName() + "/";
		address.setAttrValue("location", "http://localhost:8080/" + context + "services/" + trxCode);
		port.add(address);
		service.add(port);
		definitions.add(service);
		return definitions;
	}

	private XMLNode documentation(String text) {
		XMLNode node = new XMLNode("wsdl:documentation");
		node.setNodeValue(text);
		return node;
	}

	private XMLNode literalBody() {
		XMLNode body = new XMLNode("soap:body");
		body.setAttrValue("use", "literal");
		return body;
	}

	private XMLNode buildMessage(String elementName) {
		XMLNode message = new XMLNode("wsdl:message");
		message.setAttrValue("name", elementName);
		XMLNode part = new XMLNode("wsdl:part");
		part.setAttrValue("name", "parameters");
		part.setAttrValue("element", "tns:" + elementName);
		message.add(part);
		return message;
	}

	/**
	 * A global element with a sequence of the data in defNode (the operation's input or output,
	 * which may be missing: the sequence is then empty).
	 */
	private XMLNode buildElement(String name, XMLNode defNode) {
		XMLNode element = new XMLNode("xsd:element");
		element.setAttrValue("name", name);
		XMLNode complexType = new XMLNode("xsd:complexType");
		element.add(complexType);
		XMLNode sequence = new XMLNode("xsd:sequence");
		complexType.add(sequence);
		buildFields(sequence, defNode, 0);
		return element;
	}

	/**
	 * Adds one element per data reference of defNode to sequence. refData and dataElement give a
	 * simple element, refColl and dataCollection a list of records.
	 */
	private void buildFields(XMLNode sequence, XMLNode defNode, int depth) {
		if (defNode == null || defNode.getChilds() == null) {
			return;
		}
		for (int i = 0; i < defNode.getChilds().size(); i++) {
			XMLNode refNode = (XMLNode) defNode.getChilds().elementAt(i);
			String nodeName = refNode.getNodeName();
			if ("refData".equals(nodeName) || "dataElement".equals(nodeName)
					|| "selectData".equals(nodeName)) {
				String id = "dataElement".equals(nodeName) || "selectData".equals(nodeName)
						? refNode.getAttrValue("id") : refNode.getAttrValue("refId");
				if (id == null || id.length() == 0) {
					continue;
				}
				XMLNode dicNode = "refData".equals(nodeName) ? findData(id) : refNode;
				// A reference to a collection of the dictionary is a list as well.
				if (dicNode != null && "dataCollection".equals(dicNode.getNodeName())) {
					sequence.add(buildList(id, dicNode, depth));
					continue;
				}
				XMLNode field = new XMLNode("xsd:element");
				field.setAttrValue("name", id);
				field.setAttrValue("type", toXSDType(dicNode == null ? null : dicNode
						.getAttrValue("dataType")));
				field.setAttrValue("minOccurs", "0");
				sequence.add(field);
			} else if ("refColl".equals(nodeName) || "dataCollection".equals(nodeName)) {
				String id = "refColl".equals(nodeName) ? refNode.getAttrValue("refId")
						: refNode.getAttrValue("id");
				if (id == null || id.length() == 0) {
					continue;
				}
				XMLNode collNode = "refColl".equals(nodeName) ? findData(id) : refNode;
				sequence.add(buildList(id, collNode, depth));
			}
		}
	}

	/**
	 * A list element named id holding any number of "record" elements with the fields of the
	 * dictionary collection (none when the collection is not in the dictionary).
	 */
	private XMLNode buildList(String id, XMLNode collNode, int depth) {
		XMLNode list = new XMLNode("xsd:element");
		list.setAttrValue("name", id);
		list.setAttrValue("minOccurs", "0");
		XMLNode listType = new XMLNode("xsd:complexType");
		list.add(listType);
		XMLNode listSeq = new XMLNode("xsd:sequence");
		listType.add(listSeq);
		XMLNode record = new XMLNode("xsd:element");
		record.setAttrValue("name", "record");
		record.setAttrValue("minOccurs", "0");
		record.setAttrValue("maxOccurs", "unbounded");
		listSeq.add(record);
		XMLNode recordType = new XMLNode("xsd:complexType");
		record.add(recordType);
		XMLNode recordSeq = new XMLNode("xsd:sequence");
		recordType.add(recordSeq);
		// A collection that (through the dictionary) contains itself stops here.
		if (depth < 16) {
			buildFields(recordSeq, collNode, depth + 1);
		}
		return list;
	}

	/**
	 * Looks a data id up in the dictionary. A dotted id such as "acct.info.name" is looked up by
	 * its last part, as the business logic builder does.
	 */
	private XMLNode findData(String refId) {
		if (dataDictionary == null) {
			return null;
		}
		XMLNode node = dataDictionary.findChildNode(refId);
		if (node == null && refId.lastIndexOf('.') != -1) {
			node = dataDictionary.findChildNode(refId.substring(refId.lastIndexOf('.') + 1));
		}
		return node;
	}

	/**
	 * Maps a dictionary data type to a schema type by its name; the project's own types (and
	 * those not known) are strings.
	 */
	static String toXSDType(String dataType) {
		if (dataType == null) {
			return "xsd:string";
		}
		String t = dataType.trim().toLowerCase();
		if (t.equals("int") || t.equals("integer") || t.equals("short")) {
			return "xsd:int";
		}
		if (t.equals("long")) {
			return "xsd:long";
		}
		if (t.equals("double")) {
			return "xsd:double";
		}
		if (t.equals("float")) {
			return "xsd:float";
		}
		if (t.equals("decimal") || t.equals("bigdecimal") || t.equals("number")) {
			return "xsd:decimal";
		}
		if (t.equals("boolean")) {
			return "xsd:boolean";
		}
		if (t.equals("date")) {
			return "xsd:date";
		}
		if (t.equals("time")) {
			return "xsd:time";
		}
		if (t.equals("datetime") || t.equals("timestamp")) {
			return "xsd:dateTime";
		}
		return "xsd:string";
	}

	private void reportError(String msg, Exception e) {
		if (reporter != null) {
			reporter.reportProblem(BuildProblemObject.ERROR, msg, srcFileName, srcFileName, e);
		}
	}

	/**
	 * Returns the builder for the project; the data dictionary is loaded on the first build if it
	 * cannot be loaded here.
	 */
	public static WSDLBuilder getInstance(IProject project, String groupId) {
		WSDLBuilder builder = new WSDLBuilder();
		builder.project = project;
		try {
			builder.dataDictionary = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			// 首选项的设置
			if (IDEContent.getPRJSettings(project).getSetXMLEncodeManually()) {
				builder.setXMLEncoding(IDEContent.getPRJSettings(project).getXMLEncoding());
			}
		} catch (Exception e) {
		}
		return builder;
	}
}
