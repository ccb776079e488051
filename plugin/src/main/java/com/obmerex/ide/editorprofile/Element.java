/*
 * Describes one tag of an editor profile: id, label, class names, visual type, icon,
 * documentation, and collections of attributes and allowed children. It is built either by the
 * XMLNode constructor, which reads nested attributes, childElements and document nodes, or by
 * initializeFrom followed by add for each child. It is written back either by toXMLString into a
 * shared buffer or by toXMLNode. Icons come from a classpath resource next to this class, else
 * from the icons folder under the owning EditorProfile's project root, so that fallback needs the
 * profile back-link. addAttribute and addChild skip duplicate ids.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.util.xmlloader.Externalizable;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.w3c.dom.Node;

/**
 * <code>Element</code> 描述标签.
 */

public class Element extends ProfileObject implements Externalizable {
	/**
	 * Back-link set by EditorProfile and by its getElement; it is used here only to find the
	 * project root for icon loading.
	 */
	EditorProfile profile;

	/**
	 * Created with id "childElements" on the first addChild; holds ElementChild entries and stays
	 * null until then.
	 */
	ObjectCollection childs;

	/**
	 * Uses id "attributes", which add checks to tell this collection apart from the children
	 * collection.
	 */
	protected ObjectCollection attrs;

	String elementName;

	String label;

	String implClass;

	String classPattern;
	
	String wrapperClass;

	String editClass;

	String visualType;

	String iconName;

	String newWizardClass;

	/**
	 * The loaded image, kept once found; getImage retries the file fallback while it is null.
	 */
	Image image;

	/**
	 * Next suffix for getObjectName; starts at 1, is not written out, and is not copied by clone.
	 */
	int objCount = 1;

	Document document;

	boolean isBuildIn = false;

	/**
	 * Written to XML only when false; initializeFrom clears it only for the exact value "false".
	 */
	boolean visable = true;

	public String destCatalog = "extendedElements";

	//缓存的类对象,用于加载图标资源
	static Class elementClass;
	
	public Element(){
		
	}
	
	/**
	 * Reads the XML shape that toXMLNode writes: tag attributes, then optional document,
	 * attributes and childElements children.
	 */
	public Element(XMLNode elementNode){
		elementName = elementNode.getAttrValue("id");
		label = elementNode.getAttrValue("name");
		implClass = elementNode.getAttrValue("implClass");
		classPattern = elementNode.getAttrValue("classPattern");
		wrapperClass = elementNode.getAttrValue("wrapperClass");
		iconName = elementNode.getAttrValue("iconName");
		// profile is still null here, so only the classpath resource can supply the image.
		this.setIconName(iconName);
		newWizardClass = elementNode.getAttrValue("wizardClass");
		visualType = elementNode.getAttrValue("visualType");
		isBuildIn = "true".equalsIgnoreCase(elementNode.getAttrValue("isBuildIn"));
		editClass = elementNode.getAttrValue("editClass");
		if(elementNode.getChild("document")!=null)
			this.document = new Document(elementNode.getChild("document").getNodeValue());
		XMLNode attrsNode = elementNode.getChild("attributes");
		if(attrsNode!=null){
			for (int i = 0; i < attrsNode.getChilds().size(); i++) {
				// Going through addAttribute and addChild drops any later entry whose id was
				// already seen.
				ElementAttribute attr = new ElementAttribute((XMLNode)attrsNode.getChilds().elementAt(i));
				this.addAttribute(attr);
			}
		}
		XMLNode childsNode = elementNode.getChild("childElements");
		if(childsNode!=null){
			for (int i = 0; i < childsNode.getChilds().size(); i++) {
				ElementChild attr = new ElementChild((XMLNode)childsNode.getChilds().elementAt(i));
				this.addChild(attr);
			}
		}
		
	}
	
	/**
	 * Reads only tag attributes; attributes, children and documentation arrive afterwards through
	 * add.
	 */
	public Externalizable initializeFrom(Node node) {
		elementName = super.getAttributeValue("id", node);
		implClass = getAttributeValue("implClass", node);
		classPattern = getAttributeValue("classPattern", node);
		wrapperClass = getAttributeValue("wrapperClass", node);
		iconName = getAttributeValue("iconName", node);
		// desc becomes the documentation only when non-empty, so an empty attribute leaves
		// document null.
		String description = getAttributeValue("desc", node);
		if (description != null && description.length() > 0)
			this.setDocument(description);
		newWizardClass = getAttributeValue("wizardClass", node);
		visualType = getAttributeValue("visualType", node);
		// Only lowercase "true" counts here, while the XMLNode constructor ignores case.
		isBuildIn = "true".equals(getAttributeValue("isBuildIn", node));
		label = getAttributeValue("name",node);
		setIconName(iconName);

		if ("false".equals(getAttributeValue("visable", node)))
			visable = false;

		editClass = getAttributeValue("editClass", node);

		return this;
	}

	public void add(Externalizable obj) {
		// A Document replaces any earlier one; every other child must be an ObjectCollection and
		// is routed by id, with "attributes" going to attrs and any other id to childs.
		if (obj instanceof Document) {
			document = (Document) obj;
			return;
		}
		ObjectCollection oc = (ObjectCollection) obj;
		if (oc.getID().equals("attributes")) {
			attrs = oc;
		} else
			childs = oc;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String name) {
		elementName = name;
	}

	public String getLabel() {
		// Falls back to elementName when no label is set.
		if (label != null)
			return label;
		return elementName;
	}

	public void setLabel(String value) {
		label = value;
	}

	public String getWizardClassType() {
		return newWizardClass;
	}

	public void setWizardClassType(String classType) {
		newWizardClass = classType;
	}

	public String getImplClass() {
		return implClass;
	}
	
	public String getClassPattern(){
		return this.classPattern;
	}
	public String setClassPattern(String classPattern){
		this.classPattern = classPattern;
		return  this.classPattern;
	}

	public void setImplClass(String classType) {
		implClass = classType;
	}

	public String getWrapperClassType() {
		return wrapperClass;
	}

	public String getVisualType() {
		return visualType;
	}

	public void setVisualType(String value) {
		this.visualType = value;
	}

	public void setWrapperClassType(String classType) {
		wrapperClass = classType;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		// A null or empty name clears the image but keeps the previous iconName.
		if (iconName == null || iconName.length() == 0)
			image = null;
		else {
			this.iconName = iconName;
			image = null;
			try {
				InputStream in = null;
				{
					// The Class is looked up once and cached in the static field; a relative
					// iconName then resolves inside this class's package, while a leading slash
					// resolves from the classpath root.
					Class c = elementClass;
					if (c == null) {
						try {
							c = elementClass = Class
									.forName("com.obmerex.ide.editorprofile.Element");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
					}
					in = c.getResourceAsStream(iconName);
					if (in != null) {
						try {
							ImageData source = new ImageData(in);
							ImageData mask = source.getTransparencyMask();
							image = new Image(null, source, mask);
						} finally {
							in.close();
						}
					}
				}
			} catch (Exception e) {
				// Classpath failures are printed, and the file fallback below still runs.
				e.printStackTrace();
			}

			if (image == null && profile != null) {
				try {
					{
						String rootPath = profile.getProjectRootPath();
						if (rootPath != null) {
							// Fallback path: root "/ws/p" and icon "a.gif" give
							// "/ws/p/icons/a.gif". Errors here are ignored and leave image null.
							String fileName = new StringBuffer(rootPath)
									.append("/icons/").append(iconName)
									.toString();
							FileInputStream fi = new FileInputStream(fileName);
							try {
								image = new Image(null, fi);
							} finally {
								fi.close();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	public void setDocument(String desc) {
		// The Document is created on first use, so setting text here leaves document non-null.
		if (document == null)
			document = new Document();
		document.setDocument(desc);
	}

	public String getDocument() {
		if (document != null)
			return document.getDocument();
		return "";
	}

	public Image getImage() {

		// Retried on each call while image is null; a null profile throws inside the try, the
		// exception is swallowed, and null is returned.
		if (image == null && iconName != null) {
			try {

				String rootPath = profile.getProjectRootPath();
				if (rootPath != null) {
					String fileName = new StringBuffer(rootPath).append(
							"/icons/").append(iconName).toString();
					FileInputStream fi = new FileInputStream(fileName);
					try {
						image = new Image(null, fi);
					} finally {
						fi.close();
					}
				}
			} catch (Exception e) {
			}
		}
		return image;
	}

	public static Image getErrorImage() {
		// Each call creates a new SWT Image, which the caller owns and must dispose.
		return new Image(null, ECCIDEPlugin.getFile("/icons/error.gif"));
	}

	public Vector getChilds() {
		// Returns null, not an empty Vector, when no collection exists; getAttributes below does
		// the same.
		if (this.childs != null)
			return childs.getObjects();
		else
			return null;
	}

	public Vector getAttributes() {
		if (this.attrs != null)
			return attrs.getObjects();
		else
			return null;
	}
	public void setAttributes(Vector value){
		attrs = new ObjectCollection();
		attrs.id = "attributes";
		// The given Vector is stored as is, so later changes to it show in this element.
		attrs.objs = value;
		
	}

	public void toXMLString(StringBuffer strBuf) {
		strBuf.append("\t\t<Element id=\"");
		// A null name is written as the text "null"; label and editClass are written only when
		// non-empty, the other attributes only when non-null.
		strBuf.append(escapeXml(String.valueOf(elementName)));
		strBuf.append("\"");
		if (label != null && label.length() > 0)
			strBuf.append(new StringBuffer(" name=\"").append(escapeXml(label)).append(
					"\"").toString());
		if (implClass != null) {
			strBuf.append(" implClass=\"");
			strBuf.append(escapeXml(implClass));
			strBuf.append("\"");
		}
		if (classPattern != null) {
			strBuf.append(" classPattern=\"");
			strBuf.append(escapeXml(classPattern));
			strBuf.append("\"");
		}		
		if (wrapperClass != null) {
			strBuf.append(" wrapperClass=\"");
			strBuf.append(escapeXml(wrapperClass));
			strBuf.append("\"");
		}
		if (visualType != null) {
			strBuf.append(" visualType=\"");
			strBuf.append(escapeXml(visualType));
			strBuf.append("\"");
		}
		if (iconName != null) {
			strBuf.append(" iconName=\"");
			strBuf.append(escapeXml(iconName));
			strBuf.append("\"");
		}
		if (this.newWizardClass != null) {
			strBuf.append(" wizardClass=\"");
			strBuf.append(escapeXml(this.newWizardClass));
			strBuf.append("\"");
		}
		if (editClass != null && editClass.length() > 0) {
			strBuf.append(" editClass=\"");
			strBuf.append(escapeXml(editClass));
			strBuf.append("\"");
		}
		if (isBuildIn)
			strBuf.append(" isBuildIn=\"true\"");
		if (!visable)
			strBuf.append(" visable=\"false\"");

		strBuf.append(">\r\n");

		// Nested content follows in a fixed order: attributes, then allowed children, then
		// documentation.
		if (attrs != null) {
			attrs.toXMLString(strBuf);
		}

		if (childs != null) {
			childs.toXMLString(strBuf);
		}
		if (document != null) {
			document.toXMLString(strBuf);
		}

		strBuf.append("\t\t</Element>\r\n");
	}

	/**
	 * Escapes a value for the profile XML, in attributes and in text; null stays null. Used by
	 * every class of this package that writes the profile.
	 */
	static String escapeXml(String value) {
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Each character is escaped on its own, so existing entities are escaped again
			// ("&amp;" becomes "&amp;amp;"); apostrophes pass through unchanged.
			if (ch == '&')
				sb.append("&amp;");
			else if (ch == '<')
				sb.append("&lt;");
			else if (ch == '>')
				sb.append("&gt;");
			else if (ch == '"')
				sb.append("&quot;");
			else
				sb.append(ch);
		}
		return sb.toString();
	}

	public void addAttribute(ElementAttribute attr) {
		if (attrs == null) {
			attrs = new ObjectCollection();
			attrs.id = "attributes";
		}
		// The first attribute with a given id wins; a later one with the same id is silently
		// ignored, and addChild applies the same rule by child element id.
		for (int i = 0; i < attrs.getObjects().size(); i++) {
			ElementAttribute aAttr = (ElementAttribute) attrs.getObjects()
					.elementAt(i);
			if (attr.getAttrID().equals(aAttr.getAttrID()))
				return;
		}
		attrs.add(attr);
	}

	public void addChild(ElementChild child) {
		if (childs == null) {
			childs = new ObjectCollection();
			childs.id = "childElements";
		}
		for (int i = 0; i < childs.getObjects().size(); i++) {
			ElementChild aChild = (ElementChild) childs.getObjects()
					.elementAt(i);
			if (aChild.getChildElementId().equals(child.getChildElementId()))
				return;
		}
		childs.add(child);
	}

	public synchronized String getObjectName() {
		// elementName "button" gives "button1", then "button2"; the method is synchronized so two
		// concurrent calls do not share a number.
		String objName = new StringBuffer(String.valueOf(elementName)).append(objCount++)
				.toString();
		return objName;
	}

	public EditorProfile getEditorProfile() {
		return profile;
	}

	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
	}

	public void setEditClass(String value) {
		editClass = value;
	}

	public String getEditClass() {
		return editClass;
	}

	public Object clone() {
		// Collections and document are cloned, while profile and the SWT image are shared with the
		// original; objCount restarts at 1 and destCatalog keeps its default.
		Element element = new Element();
		element.profile = this.profile;
		if (this.childs != null) {
			element.childs = (ObjectCollection) this.childs.clone();
		}
		if (this.attrs != null) {
			element.attrs = (ObjectCollection) this.attrs.clone();
		}
		element.elementName = this.elementName;
		element.label = this.label;
		element.implClass = this.implClass;
		element.classPattern = this.classPattern;
		element.wrapperClass = this.wrapperClass;
		element.editClass = this.editClass;
		element.visualType = this.visualType;
		element.iconName = this.iconName;
		element.newWizardClass = this.newWizardClass;
		element.image = this.image;
		element.visable = this.visable;
		if (this.document != null) {
			element.document = (Document) this.document.clone();
		}
		element.isBuildIn = this.isBuildIn;
		return element;
	}

	public void setAllowedChilds(ObjectCollection value) {
		// Replaces the children collection directly; EditorProfile's reference sweeps read and
		// edit it through getAllowedChilds.
		this.childs = value;
	}

	public ObjectCollection getAllowedChilds() {
		return childs;
	}

	public boolean getVisable() {
		return visable;
	}

	public boolean getIsBuildIn() {
		return this.isBuildIn;
	}

	public void setVisable(boolean value) {
		visable = value;
	}
	
	public XMLNode toXMLNode(){
		// Unlike toXMLString, this writes isBuildIn as "true" or "false" on every call and leaves
		// out visable; the node names match what the XMLNode constructor reads.
		XMLNode elementNode = new XMLNode("Element");
		elementNode.setAttrValue("id",elementName);
		elementNode.setAttrValue("name",label);
		elementNode.setAttrValue("implClass",implClass);
		elementNode.setAttrValue("classPattern",classPattern);
		elementNode.setAttrValue("wrapperClass",wrapperClass);
		elementNode.setAttrValue("iconName",iconName);
		elementNode.setAttrValue("wizardClass",newWizardClass);
		elementNode.setAttrValue("visualType",visualType);
		elementNode.setAttrValue("isBuildIn",String.valueOf(isBuildIn));
		elementNode.setAttrValue("editClass",editClass);
		if(this.getAttributes()!=null&&this.getAttributes().size()>0){
			XMLNode attrsNode = new XMLNode("attributes");
			elementNode.add(attrsNode);
			for (int i = 0; i < this.getAttributes().size(); i++) {
				ElementAttribute attr = (ElementAttribute)this.getAttributes().elementAt(i);
				XMLNode attrNode = attr.toXMLNode();
				attrsNode.add(attrNode);
			}
		}
		if(this.getChilds()!=null&&this.getChilds().size()>0){
			XMLNode childsNode = new XMLNode("childElements");
			elementNode.add(childsNode);
			for (int i = 0; i < this.getChilds().size(); i++) {
				ElementChild child = (ElementChild)this.getChilds().elementAt(i);
				XMLNode childNode = child.toXMLNode();
				childsNode.add(childNode);
			}
		}
		// getDocument returns "" when no document is set, so a document node is added for every
		// element, possibly with empty text.
		if(this.getDocument()!=null){
			XMLNode docNode = new XMLNode("document");
			docNode.setTextValue(this.getDocument());
			elementNode.add(docNode);
		}
		return elementNode;
	}
	
	public void setProfile(EditorProfile profile){
		this.profile = profile;
	}
	
	public String toString(){
		String result = "";
		result =  new StringBuffer("<").append(this.elementName).append(">").toString();
		try{
			// With attrs null the loop throws and the exception is swallowed, leaving only the
			// tags: "<button>", a line break, then "</button>".
			for (int i = 0; i < this.attrs.getObjects().size(); i++) {
				ElementAttribute aAttr = (ElementAttribute)this.attrs.getObjects().elementAt(i);
				result = new StringBuffer(result).append("\r\n\t <attr ")
				.append("id=\"").append(aAttr.getAttrID()).append("\"/>").toString();
						
			}
		}catch(Exception x){}
		result = new StringBuffer(result).append("\r\n</").append(this.elementName).append(">").toString();
		return result;
		
	}
	public boolean hasClassAttr(){
		// attrs must be set; there is no null check here.
		for (int i = 0; i < this.attrs.getObjects().size(); i++) {
			ElementAttribute aAttr = (ElementAttribute)this.attrs.getObjects().elementAt(i);
			if("class".equals(aAttr.attrId)){
				return true;
			}
		}
		return false;
		
	}
	public synchronized void addClassSelect(){
		XMLNode attrNode = new XMLNode("attr");
		attrNode.setAttrValue("id","class");
		attrNode.setAttrValue("name","实现类");
		attrNode.setAttrValue("editorClass","com.obmerex.ide.emp.propertyeditor.ImplClassSelectEditor");
		ElementAttribute attr = new ElementAttribute(attrNode);
		// attrs must be set. The method builds a new collection with the class-selector attribute
		// first, then each existing attribute whose id differs from the new one's, and replaces
		// attrs instead of editing it in place.
		ObjectCollection tempattrs = new ObjectCollection();
		tempattrs.id = "attributes";
		tempattrs.add(attr);
		//如果已经有了id=class的attr那么就替换
		for (int i = 0; i < this.attrs.getObjects().size(); i++) {
			ElementAttribute aAttr = (ElementAttribute)this.attrs.getObjects().elementAt(i);
			if(attr.getAttrID().equals(aAttr.getAttrID())){
				continue;			
			}else{
				tempattrs.add(aAttr);
			}
		}
		this.attrs = tempattrs;
		
	}
	
}
