/*
 * Command-line tool that merges step and service definitions from ctpSettings.xml into the action
 * and service profiles in the working directory and writes the merged results to new files. For
 * each "field" child of tags/opSteps, it either overwrites implClass on an Element matched by id,
 * or appends a new Element to a freshly added catalog and lists it as an allowed child of flow and
 * State. tags/services is handled the same way against the Services node. Counts are printed to
 * standard output. Any exception is printed and ends the run, so a failure in the second half
 * leaves only the action output written.
 */
package com.obmerex.ide.editor;

import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class UpdateSrvSettings {
	public static void main(String args[]) {
		try {
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());

			// All three input files are opened relative to the current working directory.
			FileInputStream content = new FileInputStream("ctpSettings.xml");
			XMLNode settingsNode = (XMLNode) xmlLoader.loadXMLContent(content);
			content.close();

			content = new FileInputStream("srvActionProfile.xml");
			XMLNode srvActionNode = (XMLNode) xmlLoader.loadXMLContent(content);
			content.close();

			content = new FileInputStream("srvServiceProfile.xml");
			XMLNode srvServiceNode = (XMLNode) xmlLoader.loadXMLContent(content);
			content.close();

			XMLNode tagsNode = settingsNode.findChildNode("tags");
			XMLNode stepsNode = tagsNode.findChildNode("opSteps");

			//Update Actions
			XMLNode catalog = new XMLNode("elementCatalog");
			catalog.setAttrValue("id", "new elements");
			catalog.setAttrValue("name", "新增元素");
			// The catalog is added even when nothing turns out to be new, so the output always
			// contains it, possibly empty.
			srvActionNode.add(catalog);

			XMLNode flowNode = srvActionNode.findChildNode("flow");
			XMLNode flowChilds = flowNode.getChild("childElements");

			XMLNode stateNode = srvActionNode.findChildNode("State");
			XMLNode stateChilds = stateNode.getChild("childElements");

			System.out.println("Update Actions:");
			int count = 0, elementCount = 0;
			for (int i = 0; i < stepsNode.getChilds().size(); i++) {
				XMLNode stepNode = (XMLNode) stepsNode.getChilds().get(i);
				// Only children named "field" are processed; other nodes are skipped and not
				// counted in elementCount.
				if (!"field".equals(stepNode.getNodeName())) continue;

				elementCount ++;
				// When a match is found, only implClass is overwritten and its other attributes
				// are kept.
				XMLNode actionNode = srvActionNode.findIgnoreCaseThrowChildNode("Element", stepNode.getAttrValue("id"));
				if (actionNode != null) {
					actionNode.setAttrValue("implClass", stepNode.getAttrValue("value"));
					System.out.println("Update Element:" + stepNode.getAttrValue("id"));
					count ++;
				} else {
					XMLNode newElement = new XMLNode("Element");
					newElement.setAttrValue("id", stepNode.getAttrValue("id"));
					newElement.setAttrValue("implClass", stepNode.getAttrValue("value"));
					newElement.setAttrValue("wrapperClass", "com.obmerex.ide.editor.visualflow.ActionElementWrapper");
					newElement.setAttrValue("iconName", "/images/newElement.gif");

					catalog.add(newElement);

					XMLNode childNode = new XMLNode("child");
					childNode.setAttrValue("id", stepNode.getAttrValue("id"));
					childNode.setAttrValue("allowedCount", "*");
					// The same child node is added under both flow's and State's childElements.
					flowChilds.add(childNode);
					stateChilds.add(childNode);
				}
			}
			// For example, 5 fields with 3 matches print "Total 5 Elements, updated 3 Elements!",
			// and the other 2 were added as new elements.
			System.out.println("Total " + elementCount + " Elements, updated " + count + " Elements!");

			FileOutputStream out = new FileOutputStream("newSrvActionProfile.xml");
			StringBuffer buffer = new StringBuffer();
			// The node's encoding is set to GBK and the text is encoded with GBK as well, so the
			// two stay consistent.
			srvActionNode.setEncoding("GBK");
			srvActionNode.toXMLContent(0, buffer, true);
			out.write(buffer.toString().getBytes("GBK"));
			out.close();

			//Update Services
			XMLNode servicesNode = tagsNode.findChildNode("services");

			XMLNode svcCatalog = new XMLNode("elementCatalog");
			svcCatalog.setAttrValue("id", "new elements");
			svcCatalog.setAttrValue("name", "新增元素");
			srvServiceNode.add(svcCatalog);

			XMLNode svcsNode = srvServiceNode.findChildNode("Services");
			XMLNode svcChilds = svcsNode.getChild("childElements");

			System.out.println("\nUpdate Services:");
			// The counters are reset so that the second summary covers services only.
			count = 0;
			elementCount = 0;
			for (int i = 0; i < servicesNode.getChilds().size(); i++) {
				XMLNode serviceNode = (XMLNode) servicesNode.getChilds().get(i);
				if (!"field".equals(serviceNode.getNodeName())) continue;

				elementCount ++;
				XMLNode aSvcNode = srvServiceNode.findIgnoreCaseThrowChildNode("Element", serviceNode.getAttrValue("id"));
				if (aSvcNode != null) {
					aSvcNode.setAttrValue("implClass", serviceNode.getAttrValue("value"));
					System.out.println("Update Element:" + serviceNode.getAttrValue("id"));
					count ++;
				} else {
					// Unlike new action elements, new service elements get no wrapperClass.
					XMLNode newElement = new XMLNode("Element");
					newElement.setAttrValue("id", serviceNode.getAttrValue("id"));
					newElement.setAttrValue("implClass", serviceNode.getAttrValue("value"));
					newElement.setAttrValue("iconName", "/images/newElement.gif");

					svcCatalog.add(newElement);

					XMLNode childNode = new XMLNode("child");
					childNode.setAttrValue("id", serviceNode.getAttrValue("id"));
					childNode.setAttrValue("allowedCount", "*");
					// New services are listed only under the Services node's childElements.
					svcChilds.add(childNode);
				}
			}
			System.out.println("Total " + elementCount + " Elements, updated " + count + " Elements!");

			out = new FileOutputStream("newSrvServiceProfile.xml");
			buffer = new StringBuffer();
			srvServiceNode.setEncoding("GBK");
			srvServiceNode.toXMLContent(0, buffer, true);
			out.write(buffer.toString().getBytes("GBK"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
