/*
 * Derives a copy of a component element from a Java class. Each setter of the class becomes an
 * attribute on the copy, and the class name becomes the copy's implementation class. When no
 * project is passed, the project of the active BIZModelEditor is used.
 */
package com.obmerex.ide.refactor;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.plugin.editors.BIZModelEditor;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ClassRefactor {
	public static Element getElement(Element element,String className,IProject project) throws Exception{
		if (project == null){
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() ;
			
			BIZModelEditor bizEditor = (BIZModelEditor)page.getActiveEditor() ;
			project = bizEditor.project ;
		}
		// Work happens on a clone, so the passed element is left as it is.
		Element aElement = (Element)element.clone() ;
		// One scratch node is reused for every attribute; its id and name are overwritten before
		// each ElementAttribute is built.
		XMLNode temp = new XMLNode("temp") ;
		
		try {
			JavaProject jp = new JavaProject(project, null) ;
			IType iType = jp.findType(className) ;
			
			IMethod[] methods = iType.getMethods() ;
			Vector v = new Vector() ;
			for (int i=0;i<methods.length;i++){
				String methodName = methods[i].getElementName() ;
				// Only names longer than "set" count, and overloaded setters each add their own
				// attribute.
				if (methodName.startsWith("set") && methodName.length() > 3){
					String attrName = methodName.substring(3,methodName.length()) ;
					String pAttrName = attrName.substring(0,1) ;
					if (attrName.length()>1){
						// Lowercases the first letter unless the second character is unchanged by
						// upper-casing: setName gives "name", setURL keeps "URL", setA1 keeps "A1"
						// and setX gives "x".
						if (!attrName.substring(1,2).toUpperCase().equals(attrName.substring(1,2))){
							pAttrName = pAttrName.toLowerCase() ;
						}
					}else {
						pAttrName = pAttrName.toLowerCase() ;
					}
					attrName = pAttrName + attrName.substring(1,attrName.length()) ;
					
					temp.setAttrValue("id", attrName) ;
					temp.setAttrValue("name", attrName) ;

					ElementAttribute attr = new ElementAttribute(temp) ;
					aElement.addAttribute(attr) ;
				}
			}
			
			aElement.setImplClass(className) ;

			
			return aElement ;
		}catch (Exception ex){
			// On failure the clone is still returned, holding any attributes added before the
			// failure, and no implClass if setImplClass was not reached.
			ex.printStackTrace() ;
		}
		return aElement ;
	}
}
