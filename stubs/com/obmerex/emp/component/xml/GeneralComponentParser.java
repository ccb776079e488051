/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger, which reads the function definitions
 * that the IDE's FunctionBuilder writes to WEB-INF/commons/function.xml) and from the generated
 * component classes, whose XML attributes are set through their setters.
 */
package com.obmerex.emp.component.xml;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.log.EMPLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Builds objects from XML component definitions.
 * <p>
 * A component file has a {@code <classMap>} of {@code <map id="ElementName" class="..."/>} entries
 * and, beside it, components: elements with an id. A component's class is its {@code class} (or
 * {@code implClass}) attribute, else the class mapped to its element name. Each other attribute is
 * passed to the setter of that name (String, boolean, int, long or double argument; attributes
 * without a setter are left out). Each child element is built the same way and handed to the
 * parent's add&lt;Element&gt; (with or without the child's id), set&lt;Element&gt; or add method;
 * a child that names no class is left out.
 */
public class GeneralComponentParser {

	private Map classMap = new HashMap();

	public GeneralComponentParser() {
	}

	/**
	 * Reads a component file: remembers its class map and returns its components by id, in file
	 * order.
	 */
	public Map parseComponents(String fileName) throws EMPException {
		Element root = loadXML(fileName);
		Map components = new LinkedHashMap();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element element = (Element) n;
			if ("classMap".equals(element.getTagName())) {
				for (Node m = element.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element && "map".equals(((Element) m).getTagName())) {
						classMap.put(((Element) m).getAttribute("id"), ((Element) m).getAttribute("class"));
					}
				}
			} else if (element.hasAttribute("id")) {
				components.put(element.getAttribute("id"), element);
			}
		}
		return components;
	}

	/**
	 * Builds the object that the definition describes, with its children.
	 */
	public Object createComponent(Element definition) throws EMPException {
		String className = classOf(definition);
		if (className == null) {
			throw new EMPException("No class for component <" + definition.getTagName() + " id=\""
					+ definition.getAttribute("id") + "\">!");
		}
		Object component = newInstance(className);
		setProperties(component, definition, new String[] { "class", "implClass" });
		for (Node n = definition.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element childDef = (Element) n;
				if (classOf(childDef) == null) {
					// a child that names no class is one the parent holds itself (FunctionManager's
					// system functions)
					continue;
				}
				Object child = createComponent(childDef);
				if (!attach(component, childDef.getTagName(), childDef.getAttribute("id"), child)) {
					EMPLog.log("EMP_CORE", EMPLog.ERROR, 0, "Component " + className + " takes no child <"
							+ childDef.getTagName() + ">; child " + childDef.getAttribute("id") + " left out");
				}
			}
		}
		return component;
	}

	/**
	 * The class of a definition: its class or implClass attribute, else the class mapped to its
	 * element name; null when it names none.
	 */
	private String classOf(Element definition) {
		String className = definition.getAttribute("class");
		if (className.length() == 0) {
			className = definition.getAttribute("implClass");
		}
		if (className.length() == 0) {
			className = (String) classMap.get(definition.getTagName());
		}
		return className == null || className.length() == 0 ? null : className;
	}

	/**
	 * Reads an XML file and returns its root element.
	 */
	public static Element loadXML(String fileName) throws EMPException {
		File file = new File(fileName);
		if (!file.isFile()) {
			throw new EMPException("File [" + fileName + "] not found!");
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			throw new EMPException("Failed to read [" + fileName + "]: " + e, e);
		}
	}

	/**
	 * Creates an instance of the class through its public no-argument constructor, loading it from
	 * the context class loader of the thread first.
	 */
	public static Object newInstance(String className) throws EMPException {
		Class c;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			c = loader != null ? Class.forName(className, true, loader) : Class.forName(className);
		} catch (ClassNotFoundException e) {
			try {
				c = Class.forName(className);
			} catch (ClassNotFoundException e1) {
				throw new EMPException("Class [" + className + "] not found!", e1);
			}
		}
		try {
			return c.getConstructor(new Class[0]).newInstance(new Object[0]);
		} catch (Exception e) {
			throw new EMPException("Failed to create an instance of [" + className + "]: " + e, e);
		}
	}

	/**
	 * Passes each attribute of the element, except those named in skip, to the setter of that name.
	 */
	public static void setProperties(Object target, Element element, String[] skip) throws EMPException {
		NamedNodeMap attrs = element.getAttributes();
		outer: for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			String name = attr.getName();
			for (int k = 0; k < skip.length; k++) {
				if (skip[k].equals(name)) {
					continue outer;
				}
			}
			if (name.length() == 0) {
				continue;
			}
			String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			Method[] methods = target.getClass().getMethods();
			for (int m = 0; m < methods.length; m++) {
				if (!methods[m].getName().equals(setter) || methods[m].getParameterTypes().length != 1) {
					continue;
				}
				Object value = convert(attr.getValue(), methods[m].getParameterTypes()[0]);
				if (value == null) {
					continue;
				}
				try {
					methods[m].invoke(target, new Object[] { value });
				} catch (Exception e) {
					throw new EMPException("Failed to set [" + name + "] of " + target.getClass().getName() + ": " + e, e);
				}
				break;
			}
		}
	}

	private static Object convert(String text, Class type) throws EMPException {
		try {
			if (type == String.class || type == Object.class) {
				return text;
			}
			if (type == boolean.class || type == Boolean.class) {
				return Boolean.valueOf(text.trim());
			}
			if (type == int.class || type == Integer.class) {
				return Integer.valueOf(text.trim());
			}
			if (type == long.class || type == Long.class) {
				return Long.valueOf(text.trim());
			}
			if (type == double.class || type == Double.class) {
				return Double.valueOf(text.trim());
			}
		} catch (NumberFormatException e) {
			throw new EMPException("Value [" + text + "] is not a number!", e);
		}
		return null;
	}

	/**
	 * Hands the child to the parent's add&lt;Tag&gt;(id, child), add&lt;Tag&gt;(child),
	 * set&lt;Tag&gt;(child) or add(child), the first there is.
	 */
	private static boolean attach(Object parent, String tag, String id, Object child) throws EMPException {
		String[] names = { "add" + tag, "add" + tag, "set" + tag, "add" };
		Method[] methods = parent.getClass().getMethods();
		for (int k = 0; k < names.length; k++) {
			for (int m = 0; m < methods.length; m++) {
				Class[] params = methods[m].getParameterTypes();
				boolean withId = k == 0;
				if (methods[m].getName().equalsIgnoreCase(names[k]) && params.length == (withId ? 2 : 1)
						&& (!withId || params[0] == String.class) && params[params.length - 1].isInstance(child)) {
					try {
						methods[m].invoke(parent, withId ? new Object[] { id, child } : new Object[] { child });
					} catch (Exception e) {
						throw new EMPException("Failed to add <" + tag + "> to " + parent.getClass().getName() + ": " + e, e);
					}
					return true;
				}
			}
		}
		return false;
	}
}
