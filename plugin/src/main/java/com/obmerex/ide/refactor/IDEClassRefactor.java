/*
 * Builds editor-profile Element descriptions of Java types in a project from "@emp:..." javadoc
 * tags on each type and on its set/add methods. Each public entry point resolves an IType and
 * picks a default element by matching the type's superclass or interface names against component
 * profiles (getComponentInterfaceElement). createElement then copies that default's icon, wrapper,
 * editor, wizard, document, attributes and children, overriding each from the type's own tags.
 * createElementWithChild also follows add/set methods tagged emp:isChild, recursively builds
 * source child types and registers every built element in the profile's "extendedElements"
 * catalog. The static building set is shared by all calls and guards that recursion against
 * cycles.
 */
package com.obmerex.ide.refactor;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.module.ModuleUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.corext.javadoc.JavaDocCommentReader;

public class IDEClassRefactor {
	
	// Fully qualified names of the types whose elements are being built with their children.
	private static final HashSet building = new HashSet();
	
	/**
	 * Returns null when there is no default element, or when getMethods or getJavaDoc throws
	 * JavaModelException. Each tag is read inside its own try, so a failure while reading one
	 * property leaves only that property unset.
	 */
	private static Element createElement(String elementName,IType type,Element defaultElement)
	{
		if(defaultElement == null){
			return null;
		}
		try {
			Element element = new Element();
			// A null or empty name falls back to the simple type name, e.g. "com.x.Foo" gives
			// "Foo".
			if(elementName == null || elementName.length() == 0){
				elementName = type.getElementName();
			}
			element.setElementName(elementName);
			element.setImplClass(type.getFullyQualifiedName());
			HashMap javaDocMap = getJavaDoc(type);
			//校验组件描述信息
			//组件描述
			try {
				String name = (String) javaDocMap.get("emp:name");
				if(name == null || name.length() == 0){
					name = type.getElementName();
				}
				element.setLabel(name);
			} catch (Exception e) {}
			//组件目录
			try {
				String catalog = (String) javaDocMap.get("emp:catalog");
				if(catalog == null || catalog.length() == 0){
					catalog = "extendedElements";
				}
				element.destCatalog = catalog;
			} catch (Exception e) {}
			//图标
			try {
				String iconName = (String) javaDocMap.get("emp:iconName");
				if(iconName == null || iconName.length() == 0)
				{
					iconName = defaultElement.getIconName();
				}
				element.setIconName(iconName);
			} catch (Exception e) {}
			//是否可见
			try {
				String visible = (String) javaDocMap.get("emp:visible");
				// Only the exact text "false" hides the element; a missing tag or another spelling
				// such as "False" leaves it visible.
				if("false".equals(visible)){
					element.setVisable(false);
				}else{
					element.setVisable(true);
				}
			} catch (Exception e) {
				element.setVisable(true);
			}
			//包装类
			try {
				String wrapperClass = (String) javaDocMap.get("emp:wrapperClass");
				if(wrapperClass == null || wrapperClass.length() == 0){
					wrapperClass = defaultElement.getWrapperClassType();
				}
				element.setWrapperClassType(wrapperClass);
			} catch (Exception e) {}
			//编辑器
			try {
				String editClass = (String) javaDocMap.get("emp:editClass");
				if(editClass == null || editClass.length() == 0){
					editClass = defaultElement.getEditClass();
				}
				element.setEditClass(editClass);
			} catch (Exception e) {}
			//向导
			try {
				String wizardClass = (String) javaDocMap.get("emp:wizardClass");
				// Unlike the wrapper and editor, only a missing tag falls back to the default
				// here, so an explicitly empty emp:wizardClass results in no wizard being set at
				// all.
				if(wizardClass == null){
					wizardClass = defaultElement.getWizardClassType();
				}
				if(wizardClass != null && wizardClass.length() > 0){
					element.setWizardClassType(wizardClass);
				}
			} catch (Exception e) {}
			//组件说明
			try {
				String document = (String) javaDocMap.get("emp:document");
				// An empty tag value is kept as an empty document; only a missing tag takes the
				// default's document.
				if(document == null){
					document = defaultElement.getDocument();
				}
				element.setDocument(document);
			} catch (Exception e) {}
			//组件state
			try {
				// A "states" attribute is always added, from the tag or from a fixed default list,
				// and it is added before the default attributes, so it comes first in the
				// attribute vector.
				String states = (String) javaDocMap.get("emp:states");
				if(states != null && states.length() > 0){
					XMLNode attrNode = new XMLNode("attr");
					attrNode.setAttrValue("id", "states");
					attrNode.setAttrValue("attrName", "states");
					attrNode.setAttrValue("editable", "false");
					attrNode.setAttrValue("valueList", states);
					ElementAttribute attr = new ElementAttribute(attrNode);
					element.addAttribute(attr);
				}else{
					XMLNode attrNode = new XMLNode("attr");
					attrNode.setAttrValue("id", "states");
					attrNode.setAttrValue("attrName", "states");
					attrNode.setAttrValue("editable", "false");
					attrNode.setAttrValue("valueList", "0=成功;");
					ElementAttribute attr = new ElementAttribute(attrNode);
					element.addAttribute(attr);
				}
			} catch (Exception e) {}
			//增加默认的属性
			for(int i=0;i<defaultElement.getAttributes().size();i++)
			{
				ElementAttribute attr = (ElementAttribute)defaultElement.getAttributes().elementAt(i);
				element.addAttribute(attr);
			}
			
			//扫描方法，查找set开头的方法，
			IMethod[] methods = type.getMethods();
			for(int i=0;i<methods.length;i++){
				String methodName = methods[i].getElementName();
				if(methodName.startsWith("set") && methodName.length() > 3)
				{
					// Worked examples of the name rule: "setUserName" gives "UserName", whose
					// second char 's' is lowercase, so the result is "userName"; "setURL" keeps
					// "URL" because 'R' is uppercase; "setX" gives "x". A digit or other
					// non-letter second char also counts as uppercase, so "setA1" keeps "A1".
					String attrName = methodName.substring(3, methodName.length());
					String firstChar = attrName.substring(0, 1);
					if(attrName.length() > 1){
						String secondChar = attrName.substring(1, 2);
						if(!secondChar.toUpperCase().equals(secondChar)){
							firstChar = firstChar.toLowerCase();
						}
					}else{
						firstChar = firstChar.toLowerCase();
					}
					attrName = firstChar + attrName.substring(1, attrName.length());
					//判断是否已经包含此属性
					if(element.getAttributes() != null){
					boolean hasThisAttribute = false;
					for(int j=0;j<element.getAttributes().size();j++){
						if(((ElementAttribute)element.getAttributes().elementAt(j)).getAttrID().equals(attrName)){
							hasThisAttribute = true;
							break;
						}
					}
					if(hasThisAttribute){
						continue;
					}
					}
					// The type-level tag map is no longer needed here and is replaced with this
					// method's tags.
					javaDocMap = getJavaDoc(methods[i]);
					String isAttribute = (String)javaDocMap.get("emp:isAttribute");
					// Only methods whose javadoc contains "@emp:isAttribute true" become
					// attributes; any other setter is ignored.
					if(isAttribute != null && isAttribute.equals("true")){
						XMLNode attrNode = new XMLNode("attr");
						attrNode.setAttrValue("id", attrName);
						//属性描述
						try {
							String name = (String) javaDocMap.get("emp:name");
							if(name == null || name.length() == 0){
								name = attrName;
							}
							attrNode.setAttrValue("name", name);
						} catch (Exception e) {}
						//属性取值范围
						try {
							attrNode.setAttrValue("valueList", (String)javaDocMap.get("emp:valueList"));
						} catch (Exception e) {}		
						//属性编辑器
						try {
							attrNode.setAttrValue("editorClass", (String)javaDocMap.get("emp:editClass"));
						} catch (Exception e) {}
						//属性说明
						try {
							attrNode.setDocument((String)javaDocMap.get("emp:desc"));
							attrNode.setAttrValue("desc", (String)javaDocMap.get("emp:desc"));
						} catch (Exception e) {}
						//属性是否必须填写
						try {
							attrNode.setAttrValue("mustSet", (String)javaDocMap.get("emp:mustSet"));
						} catch (Exception e) {}
						//当属性必须填写时，用户填写有效值的公式
						try {
							// The tag name and the attribute key differ here, as they do for
							// emp:editClass, which is stored as "editorClass".
							attrNode.setAttrValue("mustInputFormula", (String)javaDocMap.get("emp:mustSetFormula"));
						} catch (Exception e) {}		
						//属性有效性公式
						try {
							attrNode.setAttrValue("enableFormula", (String)javaDocMap.get("emp:enableFormula"));
						} catch (Exception e) {}		
						//属性默认值可编辑吗？
						try {
							attrNode.setAttrValue("editable", (String)javaDocMap.get("emp:editable"));
						} catch (Exception e) {}	
						//属性类型
						try {
							attrNode.setAttrValue("attrType", (String)javaDocMap.get("emp:attrType"));
						} catch (Exception e) {}	
						//默认属性值
						try {
							attrNode.setAttrValue("defaultValue", (String)javaDocMap.get("emp:defaultValue"));
						} catch (Exception e) {}	
						ElementAttribute attr = new ElementAttribute(attrNode);
						element.addAttribute(attr);
					}
				}
			}
			//增加默认的子组件
			try {
				// Default children come first; createElementWithChild appends the children found
				// from methods after them.
				for(int i=0;i<defaultElement.getChilds().size();i++)
				{
					ElementChild child = (ElementChild)defaultElement.getChilds().elementAt(i);
					element.addChild(child);
				}
			} catch (Exception e) {
			}
			return element;
		} catch (JavaModelException e) {
			return null;
		}
	}
	
	/**
	 * Registers the type in building for the whole call, builds the base element, adds one child
	 * per tagged add/set method, then stores the element in the "extendedElements" catalog after
	 * deleting any profile element with the same name. A null default element makes createElement
	 * return null, and this method then ends through its outer catch and returns null.
	 */
	private static Element createElementWithChild(String elementName,IProject project,IType type,Element defaultElement,EditorProfile profile)
	{
		try {
			building.add(type.getFullyQualifiedName());
			Element element = createElement(elementName,type,defaultElement);
			try {
				// For an interface, the class pattern is the interface's own fully qualified name.
				if(type.isInterface()){
					element.setClassPattern(type.getFullyQualifiedName());
				}
			} catch (Exception e) {}
			//扫描方法，查找add或set开头的方法，来解析子组件
			IMethod[] methods = type.getMethods();
			for(int i=0;i<methods.length;i++){
				try {
					String methodName = methods[i].getElementName();
					if(methodName.startsWith("add") || methodName.startsWith("set")){
						HashMap javaDocMap = getJavaDoc(methods[i]);
						// emp:isChild holds a type name resolved with findType; without
						// emp:childName, the text after its last dot is used, e.g. "a.b.Field"
						// gives "Field".
						String childFlag = (String)javaDocMap.get("emp:isChild");
						String childName = (String)javaDocMap.get("emp:childName");
						if(childFlag != null){
							if(childName == null || childName.length() == 0){
								childName = childFlag;
								if(childFlag.indexOf(".") != -1){
									childName = childFlag.substring(childFlag.lastIndexOf(".") + 1, childFlag.length());
								}
							}

							ElementChild child = new ElementChild();
							child.setChildElementId(childName);
							try {
								String allowCount = (String)javaDocMap.get("emp:allowCount");
								// Without an explicit count, add methods allow "*" children and
								// set methods allow "1"; the catch applies the same defaults.
								if(allowCount != null && allowCount.length() > 0){
									child.setAllowCount(allowCount);
								}else{
									if(methodName.startsWith("add")){
										child.setAllowCount("*");
									}
									if(methodName.startsWith("set")){
										child.setAllowCount("1");
									}
								}
							} catch (Exception e) {
								if(methodName.startsWith("add")){
									child.setAllowCount("*");
								}
								if(methodName.startsWith("set")){
									child.setAllowCount("1");
								}
							}
							// If the name does not resolve, childtype is null, the next line
							// throws, the per-method catch swallows it and no child entry is
							// added.
							IType childtype = type.getJavaProject().findType(childFlag);
							//判断childtype是工程中的类还是jar包中的
							if(childtype.isBinary()){
								Element childElement = getBinaryElement(project, childtype);
								if(childElement == null)	continue;
								profile.deleteElement(childElement.getElementName());
								ElementCatalog catalog = profile.getElementCatalog("extendedElements");
								if(catalog == null)
								{
									catalog = new ElementCatalog();
									catalog.setCatalogName("extendedElements");
									profile.add(catalog);
								}
								catalog.addElement(childElement);
								childElement.setEditorProfile(profile);
							}else if(!building.contains(childtype.getFullyQualifiedName())){
								Element childDefaultElement = getComponentInterfaceElement(project, childtype);
								Element childElement = createElementWithChild(childName,project, childtype, childDefaultElement,profile);
								if(childtype.isInterface()){
									childElement.addClassSelect();
								}
							}
							element.addChild(child);
						}
					}
				} catch (Exception e) {
				}
			}
			// Deleting by name before adding makes a rebuild replace the earlier profile entry of
			// that name.
			profile.deleteElement(element.getElementName());
			ElementCatalog catalog = profile.getElementCatalog("extendedElements");
			if(catalog == null)
			{
				catalog = new ElementCatalog();
				catalog.setCatalogName("extendedElements");
				profile.add(catalog);
			}
			catalog.addElement(element);
			element.setEditorProfile(profile);
			return element;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure, so building holds only the types on the current
			// recursion path.
			building.remove(type.getFullyQualifiedName());
		}
	}
	
	private static HashMap getJavaDoc(IMember member) throws JavaModelException {
		HashMap javaDocMap = new HashMap();
		try {
			// JavadocContentAccess.getContentReader no longer returns this reader class: it is made
			// here over the member's own javadoc, as getContentReader made it.
			ISourceRange range = member.getJavadocRange();
			// The reader's end offset is inclusive, hence the -1; a member without javadoc yields
			// an empty map.
			JavaDocCommentReader javaDocReader = range == null ? null : new JavaDocCommentReader(member.getOpenable().getBuffer(), range.getOffset(), range.getOffset() + range.getLength() - 1);
			if (javaDocReader == null) {
				return new HashMap();
			}
			javaDocReader.reset();
			int b = javaDocReader.read();
			while (b >= 0) {
				if (b == '@') {
					int offset = javaDocReader.getOffset();
					do {
						b = javaDocReader.read();
					} while (b >= 0 && b != ' ' && b != '\r' && b != '\n');
					// Subtracts the terminating space or line break that the loop above has
					// already consumed.
					int length = javaDocReader.getOffset() - offset - 1; // substract the space
					char[] nameBuf = new char[length];
					
					javaDocReader.reset();
					while (javaDocReader.getOffset() < offset) {
						javaDocReader.read();
					}
					javaDocReader.read(nameBuf, 0, nameBuf.length);
					
					offset = javaDocReader.getOffset();
					do {
						b = javaDocReader.read();
					} while (b >= 0 && b != '\r' && b != '\n');
					length = javaDocReader.getOffset() - offset - 2; // substract the new line
					// A negative length occurs, for example, for a key with no value before the
					// line end; that tag is skipped and scanning resumes after it.
					if(length < 0){
						continue;
					}

					char[] valueBuf = new char[length];
					javaDocReader.reset();
					while (javaDocReader.getOffset() <= offset) {
						javaDocReader.read();
					}
					javaDocReader.read(valueBuf, 0, valueBuf.length);
					javaDocReader.read();
					javaDocMap.put(new String(nameBuf), new String(valueBuf));
				} else {
					b = javaDocReader.read();
				}
			}
			return javaDocMap;
		} catch (IOException e) {
			e.printStackTrace();
			return new HashMap();
		}
	}

	/**
	 * Uses the first type of the file's compilation unit. When destComponentType is given, the
	 * chosen default element's name must end with it, e.g. "Action" accepts "com.x.BaseAction";
	 * otherwise, or when no default is found, the result is null.
	 */
	public static Element createElement(IFile file,String destComponentType)
	{
		IType type = getType(file);
		if(type == null){
			return null;
		}
		Element interfaceElement = getComponentInterfaceElement(file.getProject(), type);
		if(destComponentType != null && (interfaceElement == null || !interfaceElement.getElementName().endsWith(destComponentType))){
			return null;
		}
		Element element = createElement((String)null, type, interfaceElement);
		return element;	
	}

	/**
	 * An unresolved class name falls back to the profile-41 element named by the old element's
	 * class pattern. A binary class takes its profile-40 element, and a source class is built
	 * fresh and given a class select. Both keep the old class pattern.
	 */
	public static Element updateElement(IProject project,Element oldElement,String className)
	{
		IType type = getType(project,className);
		if(type == null){
			//使用源组件的class
			return getComponentInterfaceElement(project,oldElement); 
		}
		if(type.isBinary()){
			Element element = getBinaryElement(project, type);
			if(element == null){
				//使用源组件的class
				return getComponentInterfaceElement(project,oldElement);
			}
			element.setClassPattern(oldElement.getClassPattern());
			return element;
		}else{
			Element defaultElement = getComponentInterfaceElement(project, type);
			Element element = createElement((String)null, type, defaultElement);
			if(element == null){
				//使用源组件的class
				return getComponentInterfaceElement(project,oldElement);
			}
			element.addClassSelect();
			element.setClassPattern(oldElement.getClassPattern());
			return element;
		}
	}

	/**
	 * Behaves like updateElement, but source classes are built with their children and registered
	 * in the profile, with no class select added. Any exception yields null.
	 */
	public static Element updateElementWithChild(IProject project,Element oldElement,String className,EditorProfile profile)
	{
		try {
			IType type = getType(project,className);
			if(type == null){
				//使用源组件的class
				return getComponentInterfaceElement(project,oldElement);
			}
			if(type.isBinary()){
				Element element = getBinaryElement(project, type);
				if(element == null){
					//使用源组件的class
					return getComponentInterfaceElement(project,oldElement);
				}
				element.setClassPattern(oldElement.getClassPattern());
				return element;
			}else{
				Element defaultElement = getComponentInterfaceElement(project, type);
				Element element = createElementWithChild((String)null,project, type, defaultElement,profile);
				element.setClassPattern(oldElement.getClassPattern());
				return element;
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static IType getType(IFile file)
	{
		try {
			IJavaElement javaElement = JavaCore.create(file);
			CompilationUnit unit = (CompilationUnit)javaElement;
			// A file with no types, or one that is not a compilation unit, throws here and yields
			// null.
			IType type = unit.getAllTypes()[0];
			return type;
		} catch (Exception e) {
			return null;
		}		
	}

	private static IType getType(IProject project,String className)
	{
		try {
			IJavaProject javaProject = JavaCore.create(project);
			IType type = javaProject.findType(className);
			return type;
		} catch (Exception e) {
			return null;
		}		
	}

	/**
	 * Looks first in profile 40 for any superclass name. It then walks profile 41's elements in
	 * their stored order and checks each against all superclasses and then all interfaces, so
	 * profile order, not hierarchy closeness, decides the match. If nothing matches or anything
	 * throws, profile 41's "defaultElement" is returned.
	 */
	private static Element getComponentInterfaceElement(IProject project,IType type)
	{
		try {
			EditorProfile profile = ModuleUtility.getComponentProfile(project,41);
			EditorProfile componentProfile = ModuleUtility.getComponentProfile(project,40);
			// A null progress monitor is passed; the hierarchy holds the supertypes of this type.
			ITypeHierarchy typeHierarchy = type.newSupertypeHierarchy(null);
			IType[] superTypes = typeHierarchy.getAllClasses();
			IType[] interfaces = typeHierarchy.getAllInterfaces();
			//遍历protiel文件，查找父类类相同的protiel
			//首先从组件中找，如果组件中存在相应的类，就没必要从组件接口中继承了
			Vector elements = profile.getElements();
			//从组件中查找
			for(int w=0;w<superTypes.length;w++){
				String className = superTypes[w].getFullyQualifiedName();
				if(componentProfile.getElement(className) != null){
					return componentProfile.getElement(className);
				}
			}
			for(int i=0;i<elements.size();i++)
			{
				Element element = (Element)elements.elementAt(i);
				for(int w=0;w<superTypes.length;w++){
					String className = superTypes[w].getFullyQualifiedName();
					if(element.getElementName().equals(className)){
						return element;
					}			
				}
				for(int w=0;w<interfaces.length;w++){
					IType interfaceType = interfaces[w];
					if(element.getElementName().equals(interfaceType.getFullyQualifiedName())){
						return element;
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			//如果没有找到父类和接口，就找默认类defaultElement
			EditorProfile profile = ModuleUtility.getComponentProfile(project,41);
			return profile.getElement("defaultElement");
		} catch (Exception e) {
			return null;
		}
	}
	
	//获取二进制组件的描述信息
	private static Element getBinaryElement(IProject project,IType type){
		// Exact lookup by fully qualified name in profile 40; any failure gives null.
		try {
			EditorProfile profile = ModuleUtility.getComponentProfile(project,40);
			Element element = profile.getElement(type.getFullyQualifiedName());
			if(element == null)	return null;
			return element;
		} catch (Exception e) {
			return null;
		}
	}

	private static Element getComponentInterfaceElement(IProject project,Element oldElement)
	{
		// Looks up profile 41 by the old element's class pattern; any failure gives null.
		try {
			EditorProfile profile = ModuleUtility.getComponentProfile(project,41);
			return profile.getElement(oldElement.getClassPattern());
		} catch (Exception e) {
			return null;
		}
	}
}
