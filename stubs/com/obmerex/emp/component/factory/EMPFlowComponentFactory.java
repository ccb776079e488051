/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger) and from the files the IDE's
 * builders write for a business group under WEB-INF/bizs/<group>/ (BizGrpBuilder: settings.xml,
 * data.xml, contexts.xml, operations.xml, dataType.xml, dataTypeDef.xml; BIZBuilder:
 * operations/<trxCode>.xml).
 */
package com.obmerex.emp.component.factory;

import com.obmerex.emp.component.xml.GeneralComponentParser;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.datatype.DataType;
import com.obmerex.emp.flow.EMPBusinessLogic;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.log.EMPLog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The flows, contexts, data and data types of one business group.
 * <p>
 * The settings file (WEB-INF/bizs/&lt;group&gt;/settings.xml) locates the group folder; beside it
 * the factory reads:
 * <ul>
 * <li>data.xml: data definitions ({@code <kColl id>}, {@code <iColl id><kColl>row</kColl></iColl>},
 * {@code <field id value dataType>}, {@code <secureField>}, {@code <refData refId>});</li>
 * <li>contexts.xml: {@code <context id type parent><refKColl refId/></context>};</li>
 * <li>operations.xml: the common flows, referred to by an operation's refFlowId;</li>
 * <li>dataTypeDef.xml (definitions: element name = data type, id, implClass, attributes) and
 * dataType.xml ({@code <dataType id implClass>});</li>
 * <li>operations/&lt;bizId&gt;.xml: a business logic ({@code <EMPBusinessLogic id
 * operationContext>}) with its own context and data definitions.</li>
 * </ul>
 * A missing file other than the settings file counts as empty.
 */
public class EMPFlowComponentFactory {

	private String name;

	private String rootContextName = "rootCtx";

	private File groupDir;

	private String initError = "not initialized";

	private Element dataDefs;

	private Element contextDefs;

	private Element commonFlows;

	private Map dataTypeDefs = new LinkedHashMap();

	private Map contexts = new HashMap();

	private Map flows = new HashMap();

	public EMPFlowComponentFactory() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRootContextName(String rootContextName) {
		this.rootContextName = rootContextName;
	}

	/**
	 * Reads the group's files. A failure is logged and kept: every later request then throws an
	 * EMPException naming it.
	 */
	public void initializeComponentFactory(String factoryName, String settingsFile) {
		name = factoryName;
		contexts.clear();
		flows.clear();
		dataTypeDefs.clear();
		try {
			GeneralComponentParser.loadXML(settingsFile);
			groupDir = new File(settingsFile).getAbsoluteFile().getParentFile();
			dataDefs = loadGroupFile("data.xml");
			contextDefs = loadGroupFile("contexts.xml");
			commonFlows = loadGroupFile("operations.xml");
			loadDataTypes();
			initError = null;
		} catch (EMPException e) {
			initError = e.getMessage();
			EMPLog.log(EMPConstance.EMP_CORE, EMPLog.ERROR, 0, "Failed to initialize EMP flow factory [" + name + "] from "
					+ settingsFile, e);
		}
	}

	/**
	 * The context of this name from contexts.xml, built once, chained to its parent context.
	 */
	public synchronized Context getContextNamed(String contextName) throws EMPException {
		checkInitialized();
		Context context = (Context) contexts.get(contextName);
		if (context == null) {
			Element definition = findChild(contextDefs, "context", contextName);
			if (definition == null) {
				throw new EMPException("Context [" + contextName + "] not defined in factory [" + name + "]!");
			}
			context = buildContext(definition, null);
			contexts.put(contextName, context);
		}
		return context;
	}

	/**
	 * The business logic of this id (operations/&lt;bizId&gt;.xml), read once.
	 */
	public synchronized EMPFlow getEMPFlow(String bizId) throws EMPException {
		checkInitialized();
		EMPFlow flow = (EMPFlow) flows.get(bizId);
		if (flow != null) {
			return flow;
		}
		File file = new File(new File(groupDir, "operations"), bizId + ".xml");
		Element root = GeneralComponentParser.loadXML(file.getPath());
		Element logic = "EMPBusinessLogic".equals(root.getTagName()) ? root : findChild(root, "EMPBusinessLogic", bizId);
		if (logic == null) {
			logic = findChild(root, "EMPBusinessLogic", null);
		}
		if (logic == null) {
			throw new EMPException("No EMPBusinessLogic [" + bizId + "] in " + file + "!");
		}
		String contextName = logic.getAttribute("operationContext");
		Context context;
		if (contextName.length() == 0) {
			context = new Context(bizId, new KeyedCollection(bizId), null);
		} else {
			Element definition = findChild(root, "context", contextName);
			context = definition != null ? buildContext(definition, root) : getContextNamed(contextName);
		}
		flow = new EMPBusinessLogic(bizId, logic, root, context, this);
		flows.put(bizId, flow);
		return flow;
	}

	/**
	 * The data type definitions by id (values are DataType objects); empty before initialisation.
	 */
	public Map getDataTypeDefine() {
		return dataTypeDefs;
	}

	/**
	 * The common flow of this id from operations.xml, or null.
	 */
	public Element getCommonFlow(String flowId) {
		return findChild(commonFlows, null, flowId);
	}

	/**
	 * Builds the data that a definition describes. refData is looked up among the top-level
	 * definitions of local (the business logic file, may be null), then of data.xml. Elements that
	 * are not data definitions give null.
	 */
	public DataElement createDataElement(Element definition, Element local) throws EMPException {
		String tag = definition.getTagName();
		String id = definition.hasAttribute("id") ? definition.getAttribute("id") : null;
		if ("field".equals(tag) || "secureField".equals(tag)) {
			DataField field = new DataField(id);
			if (definition.hasAttribute("value")) {
				field.setValue(definition.getAttribute("value"));
			}
			if (definition.getAttribute("dataType").length() > 0) {
				field.setDataType(definition.getAttribute("dataType"));
			}
			field.setRequired("true".equals(definition.getAttribute("required")));
			return field;
		}
		if ("kColl".equals(tag)) {
			KeyedCollection kColl = new KeyedCollection(id);
			for (Node n = definition.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					DataElement element = createDataElement((Element) n, local);
					if (element != null) {
						kColl.addDataElement(element);
					}
				}
			}
			return kColl;
		}
		if ("iColl".equals(tag)) {
			IndexedCollection iColl = new IndexedCollection(id);
			for (Node n = definition.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					DataElement element = createDataElement((Element) n, local);
					if (element instanceof KeyedCollection) {
						iColl.setDataElement((KeyedCollection) element);
					} else if (element != null) {
						KeyedCollection row = new KeyedCollection();
						row.addDataElement(element);
						iColl.setDataElement(row);
					}
					break;
				}
			}
			return iColl;
		}
		if ("refData".equals(tag) || "refKColl".equals(tag)) {
			String refId = definition.getAttribute("refId");
			Element target = findChild(local, null, refId);
			if (target == null) {
				target = findChild(dataDefs, null, refId);
			}
			if (target == null) {
				throw new EMPException("Data [" + refId + "] not defined in factory [" + name + "]!");
			}
			return createDataElement(target, local);
		}
		return null;
	}

	private Context buildContext(Element definition, Element local) throws EMPException {
		String contextName = definition.getAttribute("id");
		String parentName = definition.getAttribute("parent");
		Context parent = parentName.length() > 0 ? getContextNamed(parentName) : null;
		KeyedCollection data = null;
		for (Node n = definition.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ("refKColl".equals(((Element) n).getTagName()) || "kColl".equals(((Element) n).getTagName()))) {
				DataElement element = createDataElement((Element) n, local);
				if (!(element instanceof KeyedCollection)) {
					throw new EMPException("Data of context [" + contextName + "] is not a kColl!");
				}
				data = (KeyedCollection) element;
			}
		}
		return new Context(contextName, data, parent);
	}

	private void loadDataTypes() throws EMPException {
		Element kinds = loadGroupFile("dataType.xml");
		Element defs = loadGroupFile("dataTypeDef.xml");
		if (defs == null) {
			return;
		}
		for (Node n = defs.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !((Element) n).hasAttribute("id")) {
				continue;
			}
			Element def = (Element) n;
			String className = def.getAttribute("implClass");
			if (className.length() == 0) {
				Element kind = findChild(kinds, null, def.getTagName());
				if (kind != null) {
					className = kind.getAttribute("implClass");
				}
			}
			DataType type = null;
			if (className.length() > 0) {
				try {
					Object object = GeneralComponentParser.newInstance(className);
					if (object instanceof DataType) {
						type = (DataType) object;
					}
				} catch (EMPException e) {
					// Reported below together with a class that is no DataType.
				}
				if (type == null) {
					EMPLog.log(EMPConstance.EMP_CORE, EMPLog.DEBUG, 0, "DataType [" + def.getAttribute("id") + "]: class "
							+ className + " not available, values are kept as text");
				}
			}
			if (type == null) {
				type = new DataType();
			}
			try {
				GeneralComponentParser.setProperties(type, def, new String[] { "implClass" });
			} catch (EMPException e) {
				EMPLog.log(EMPConstance.EMP_CORE, EMPLog.ERROR, 0, "DataType [" + def.getAttribute("id") + "]: " + e.getMessage());
			}
			dataTypeDefs.put(def.getAttribute("id"), type);
		}
	}

	private Element loadGroupFile(String fileName) throws EMPException {
		File file = new File(groupDir, fileName);
		if (!file.isFile()) {
			EMPLog.log(EMPConstance.EMP_CORE, EMPLog.DEBUG, 0, "No " + file + " in factory [" + name + "]");
			return null;
		}
		return GeneralComponentParser.loadXML(file.getPath());
	}

	private void checkInitialized() throws EMPException {
		if (initError != null) {
			throw new EMPException("EMP flow factory [" + name + "] is not initialized: " + initError);
		}
	}

	/**
	 * The first element child of parent with this tag (any tag when null) and id (any id when
	 * null); null when parent is null or there is none.
	 */
	private static Element findChild(Element parent, String tag, String id) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element element = (Element) n;
				if ((tag == null || tag.equals(element.getTagName())) && (id == null || id.equals(element.getAttribute("id")))) {
					return element;
				}
			}
		}
		return null;
	}
}
