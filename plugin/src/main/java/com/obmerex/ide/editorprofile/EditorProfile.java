/*
 * Holds an editor profile: a title, a root element name, a project root path and an ordered Vector
 * of ElementCatalog objects that hold Element descriptions. initializeFrom reads the two
 * attributes, and add attaches each catalog. toXMLString writes the XML header and then lets each
 * catalog write itself in order. Lookups scan the catalogs in order and return the first hit.
 * Deleting or renaming an element also edits allowed-child lists across the profile, and
 * setProjectRootPath re-links the catalogs and elements to this instance.
 */
package com.obmerex.ide.editorprofile;

import com.obmerex.util.xmlloader.Externalizable;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.w3c.dom.Node;

/**
 * 编辑器配置.
 */
public class EditorProfile extends ProfileObject implements Externalizable{
	//工程根路径
	private String projectRootPath;
	/**
	 * Entries are cast to ElementCatalog everywhere, and their order decides which catalog wins
	 * when two share an element id.
	 */
	private Vector elementCatalogs = new Vector(10);
	private String title;
	private String rootElementName;
	/**
	 * 创建一个<code>Externalizable</code>的在对象.
	 * @param node <code>Node</code> for read from
	 * @return The constructed <code>Externalizable</code> object
	 */
	public Externalizable initializeFrom(Node node){
		this.title = this.getAttributeValue("title", node);
		this.rootElementName = this.getAttributeValue("rootElement", node);
		return this;
	}
	public Vector getCagalogs(){
		return this.elementCatalogs;
	}
	public String getTitle(){
		return this.title;
	}
	public void setTitle(String value){
		this.title = value;
	}
	public String getRootElementName(){
		return this.rootElementName;
	}
	public void setRootElementName(String value){
		this.rootElementName = value;
	}
	/**
	 * 
	 * 加子成员.
	 * @param obj
	 *            <code>Externalizable</code> 增加的子成员
	 */
	public void add(Externalizable obj) {
		// The child is expected to be an ElementCatalog: it is stored first and then given a
		// back-link to this profile, the same as addElementCatalog does.
		this.elementCatalogs.addElement(obj);
		((ElementCatalog) obj).profile = this;
	}

	/**
	 * 得到本成员的XML字符串形式.
	 * @param 字符串缓冲区
	 */
	public void toXMLString(StringBuffer strBuf) {
		strBuf.append("<?xml version=\"1.0\" encoding=\"");
		// The declared encoding is the JVM default charset name, so the caller must write the
		// buffer with that same charset for the declaration to hold.
		strBuf.append(System.getProperty("file.encoding"));
		strBuf.append("\" ?>\r\n\r\n");
		strBuf.append("<EditorProfile");
		if(this.rootElementName!=null)
			strBuf.append(new StringBuffer(" rootElement=\"").append(Element.escapeXml(this.rootElementName)).append("\"").toString());
		if(this.title!=null)
			strBuf.append(new StringBuffer(" title=\"").append(Element.escapeXml(this.title)).append("\"").toString());
		strBuf.append(">\r\n");

		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ProfileObject po = (ProfileObject) this.elementCatalogs
					.elementAt(i);
			po.toXMLString(strBuf);
		}

		strBuf.append("</EditorProfile>\r\n");
	}

	public void addElementCatalog(ElementCatalog catalog) {
		elementCatalogs.addElement(catalog);
		catalog.profile = this;
	}
	
	public void deleteElementCatalog(ElementCatalog catalog){
		// The catalog is removed first, so the reference sweep below cleans only the remaining
		// catalogs and drops any ElementChild that names one of the removed elements.
		elementCatalogs.removeElement(catalog);
		for (int i = 0; i < catalog.getElements().size(); i++) {
			Element element = (Element)catalog.getElements().elementAt(i);
			removeElementReference(element.getElementName());
		}
	}

	/**
	 * 根据标识得到一个目录.
	 * @param catalogId 目录标识
	 * @return 目录
	 */
	public ElementCatalog getElementCatalog(String catalogId) {
		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog) this.elementCatalogs
					.elementAt(i);
			// catalogId must not be null; the first catalog whose name matches is returned, or
			// null if none matches.
			if (catalogId.equals(catalog.getCatalogName())) {
				return catalog;
			}
		}
		return null;
	}

	public Element getElement(String elementId) {
		if (elementId == null)
			return null;
		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog) this.elementCatalogs
					.elementAt(i);
			// The first match is re-linked to this profile before it is returned, so an element
			// reached through a cloned catalog points here afterwards.
			Element aElement = catalog.getElement(elementId);
			if (aElement != null) {
				aElement.setEditorProfile(this);
				return aElement;
			}
		}
		return null;
	}
	
	/**
	 * 
	 * 得到指定标签的节点
	 * @param elementId，标签名
	 * @return 标签的描述信息.<code>null</code> if not found.
	 */
	public Element getElement2(String elementId) {
		if (elementId == null)
			return null;
		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog) this.elementCatalogs
					.elementAt(i);
			Element aElement = catalog.getElement2(elementId);
			if (aElement != null) {
				aElement.setEditorProfile(this);
				return aElement;
			}
		}
		return null;
	}
	
	public void deleteElement(String elementId){
		if (elementId == null)
			return;
		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog) this.elementCatalogs
					.elementAt(i);
			// Only the first catalog holding the id loses the element; references to the id are
			// then stripped from all allowed-child lists.
			Element aElement = catalog.getElement(elementId);
			if (aElement != null) {
				catalog.deleteElement(aElement);
				this.removeElementReference(elementId);
				break;
			}
		}
	}
	
	private void removeElementReference(String elementId){
		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog) this.elementCatalogs
					.elementAt(i);
			for (int k = 0; k < catalog.getElements().size(); k++) {
				Element aElement = (Element)catalog.getElements().elementAt(k);
				if(aElement.getAllowedChilds()==null)
					continue;
				// At most one matching child is removed per element; the break also stops the
				// index loop from skipping the entry that shifts into slot j after remove.
				for (int j = 0; j < aElement.getAllowedChilds().objs.size(); j++) {
					ElementChild elementChild = (ElementChild)aElement.getAllowedChilds().objs.elementAt(j);
					if(elementChild.childElementId.equals(elementId)){
						aElement.getAllowedChilds().objs.remove(j);
						break;
					}
				}
			}
		}
	}
	
	public void updateElementReference(String elementId,String newElementId){
		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog) this.elementCatalogs
					.elementAt(i);
			for (int k = 0; k < catalog.getElements().size(); k++) {
				Element aElement = (Element)catalog.getElements().elementAt(k);
				if(aElement.getAllowedChilds()==null)
					continue;
				for (int j = 0; j < aElement.getAllowedChilds().objs.size(); j++) {
					ElementChild elementChild = (ElementChild)aElement.getAllowedChilds().objs.elementAt(j);
					// Every matching reference is renamed, with no break; the element's own name
					// is not changed here.
					if(elementChild.childElementId.equals(elementId)){
						elementChild.childElementId = newElementId;
					}
				}
			}
		}
	}
	
	public IProject getProject(){
		try {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject project = projects[i];
			// Matches by exact string equality between the project's location path and the stored
			// root path; any exception during the search gives null.
			if(project.getLocation()!=null && project.getLocation().toString().equals(this.projectRootPath))
				return project;
		}
		}catch(Exception x){

		}
		return 	null;
	}

	public void setProjectRootPath(String path){
		this.projectRootPath = path;
		// Besides storing the path, this re-points each catalog and element to this profile;
		// Element uses the profile's root path to load icons from rootPath/icons.
		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog)this.elementCatalogs.elementAt(i);
			catalog.profile = this;
			Vector elements = catalog.getElements();
			for (int k = 0; k < elements.size(); k++) {
				Element element = (Element)elements.elementAt(k);
				element.profile = this;
			}
		}
	}
	public String getProjectRootPath(){
		return this.projectRootPath;
	}
	
	public int getElementCount(){
		int count = 0;
		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog)this.elementCatalogs.elementAt(i);
			count += catalog.getElements().size();
		}
		return count;
	}
	
	public Object clone(){
		// Catalogs are cloned into a fresh Vector; their back-links are not touched here, and
		// setProjectRootPath re-links them to the new profile.
		EditorProfile profile = new EditorProfile();
		profile.projectRootPath = this.projectRootPath;
		profile.elementCatalogs = new Vector(10);
		profile.title = this.title;
		profile.rootElementName = this.rootElementName;
		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog)this.elementCatalogs.elementAt(i);
			profile.elementCatalogs.addElement(catalog.clone());
		}
		return profile;
	}
	
	//得到默认标签的描述信息
	public Element getDefaultElement(String elementId){
		try{
			// Tries a per-tag default first: elementId "button" looks up "defaultElementbutton",
			// and if that is absent it falls back to "defaultElement". A null elementId makes the
			// key "defaultElementnull".
			Element element = getElement("defaultElement"+elementId);
			if(element!=null)
				return element;
			element = getElement("defaultElement");
			if(element==null)
				return null;
			return element;
		}catch(Exception x){}
		try{
			Element element = getElement("defaultElement");
			if(element==null)
				return null;
			return element;
		}catch(Exception x){
			return null;
		}
	}
	
	public Vector getElements(){
		// Builds a new flat Vector in catalog order, then element order; the Element objects are
		// shared, but adding or removing entries here changes no catalog.
		Vector result = new Vector();
		for (int i = 0; i < this.elementCatalogs.size(); i++) {
			ElementCatalog catalog = (ElementCatalog)this.elementCatalogs.elementAt(i);
			for (int j = 0; j < catalog.getElements().size(); j++) {
				Element element = (Element)catalog.getElements().elementAt(j);
				result.add(element);
			}
		}
		return result;
	}
}
