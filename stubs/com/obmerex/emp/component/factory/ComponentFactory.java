/*
 * Stand-in for the maker's framework runtime (com.obmerex.emp), which is not available. Written
 * from its callers in this tree (the business-logic debugger).
 */
package com.obmerex.emp.component.factory;

import com.obmerex.emp.component.xml.GeneralComponentParser;
import com.obmerex.emp.core.EMPException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Components read from one XML file by a {@link GeneralComponentParser}. A factory is registered
 * under its name while initialised; each component is built on first request and then kept.
 */
public class ComponentFactory {

	private static Map factories = new HashMap();

	private GeneralComponentParser parser = new GeneralComponentParser();

	private Map definitions = new HashMap();

	private Map components = new HashMap();

	public ComponentFactory() {
	}

	public void setComponentParser(GeneralComponentParser parser) {
		this.parser = parser;
	}

	/**
	 * Reads the component definitions of the file and registers the factory under the name.
	 */
	public void initializeComponentFactory(String name, String fileName) throws EMPException {
		definitions = parser.parseComponents(fileName);
		components.clear();
		synchronized (factories) {
			factories.put(name, this);
		}
	}

	/**
	 * Drops the factory registered under the name; the factory object itself keeps working.
	 */
	public static void removeComponentFactory(String name) {
		synchronized (factories) {
			factories.remove(name);
		}
	}

	/**
	 * The component with this id.
	 * 
	 * @throws EMPException when the file defines no such component or it cannot be built
	 */
	public synchronized Object getComponent(String id) throws EMPException {
		Object component = components.get(id);
		if (component == null) {
			Element definition = (Element) definitions.get(id);
			if (definition == null) {
				throw new EMPException("Component [" + id + "] not defined!");
			}
			component = parser.createComponent(definition);
			components.put(id, component);
		}
		return component;
	}
}
