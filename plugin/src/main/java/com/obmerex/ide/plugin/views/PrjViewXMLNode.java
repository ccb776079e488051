/*
 * Builds the nodes of a project tree view over workspace folders and files, where each node's
 * behaviour comes from an XML description picked by its type. All nodes share one description
 * tree, loaded once from the plugin's own desc/desc.xml plus any desc.xml shipped by plugins
 * extending the module extension point; each node keeps a clone of the entry for its type. getNode
 * decides a resource's type from a folder's own desc.xml, its parent's type, or a file's
 * extension. getElements expands a node into declared virtual children and real folder members,
 * and the description then drives icons, context menu actions and which editor page opens.
 */
package com.obmerex.ide.plugin.views;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.editors.BizSettingsEditor;
import com.obmerex.ide.plugin.editors.EMPPrjEditor;
import com.obmerex.ide.plugin.editors.IDEPartListener;
import com.obmerex.ide.plugin.editors.TemplatePublicEditor;
import com.obmerex.ide.plugin.views.actions.DeleteAction;
import com.obmerex.ide.plugin.views.actions.EditAction;
import com.obmerex.ide.plugin.views.actions.RefreshAction;
import com.obmerex.ide.plugin.views.actions.TempletAction;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.tools.ant.BuildListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class PrjViewXMLNode extends XMLNode implements IAdaptable
{
    /**
     * Maps each resource object to the node built for it; every constructor call puts an entry, so
     * a later node for the same resource replaces the earlier one.
     */
    public static HashMap nodesMap = new HashMap();

    public static String PROJECTNODE = "project"; //工程根节点
    
    public static String BUSINESSNODE = "bizs";
    public static String MVCNODE = "mvcs";
    public static String DOCUMENTNODE = "documents";
    public static String COMMONNODE = "commons";
    public static String SETTINGNODE = "SettingNode";
    
    public static String FOLDER = "FOLDER";
    public static String PRESENTATIONAPP = "PresentationApp";
    public static String BIZAPP = "BIZApp";
    public static String MVCFOLDER = "MVCFolder";
    public static String JSPFOLDER = "JSPFolder";
    

    // 节点对应的资源
    public Object obj = null;
    
    /**
     * Copied from the parent in the constructor; a root node gets it from its resource in getNode,
     * and versionRight reads the project version through it.
     */
    private IProject project = null;

    // 节点的说明文档（图标、右键菜单、openEditor）
    public XMLNode descNode = null;

    public String selectBizOp = null;

    // 节点的图标
    private static Hashtable icons = new Hashtable();

    /**
     * Root of all type descriptions, whose children are looked up by type name; built by
     * loadDescFile from the base file and then extended with each contributing plugin's entries.
     */
    private static XMLNode descsNode = null;
    
    public PrjViewXMLNode(String type, Object obj, PrjViewXMLNode parent)
    {
        // The type string becomes the node name, which getNode later reads back through
        // parent.getNodeName() to type plain subfolders.
        super(type);
        
        // Makes sure the shared descriptions exist before the lookups below; after the first load
        // this returns at once.
        this.loadDescFile();
        
        this.obj = obj;
        if (parent != null)
        {
            this.project = parent.project;
            setParent(parent);
            // The node joins its parent's children here, before any description lookup, so it
            // stays attached even when the file branch returns early.
            parent.add(this);
        }
        nodesMap.put(obj, this);

        if (obj instanceof IFolder)
        {
            try {
                String tempType = type;
                // A type such as "bizfolder" (six characters of "folder" removed) is looked up as
                // "biz", so a plain subfolder reuses its parent's description.
                if (type.endsWith("folder")) tempType = type.substring(0,type.length() - 6);
                
                // The entry is cloned so the subfolder attributes set below change only this
                // node's copy, not the shared description. When no entry matches, the exception is
                // swallowed and descNode stays null.
                XMLNode temp = (XMLNode)descsNode.getChild(tempType).clone();
                this.descNode = temp;
                if (type.endsWith("folder")) {
                    // subFolder stops getElements from repeating the parent type's declared
                    // children inside every nested folder, and clearing name drops the
                    // description's own label.
                    this.descNode.setAttrValue("subFolder","true");
                    this.descNode.setAttrValue("name",null);
                    setNodeName(tempType);
                }
            } catch (Exception e) {
            }
        }

        if (obj instanceof IFile)
        {
        	// A file type without a description leaves descNode null; the node is still registered
        	// and added to its parent.
        	if (descsNode.getChild(type) == null) return;
            XMLNode temp = (XMLNode)descsNode.getChild(type).clone();
            this.descNode = temp;
        }

    }
    
    /**
     * Each plugin extending "com.obmerex.ide.module" may ship desc/desc.xml at its bundle root. Its
     * element children are appended to the shared descriptions.
     */
    private static void getDescExtension() {
        IExtension[] exts=Platform.getExtensionRegistry().getExtensionPoint("com.obmerex.ide.module").getExtensions();
        for (int i = 0; i < exts.length; i++) {
            IExtension e=exts[i];
            e.getConfigurationElements();
        	// Root of the contributing bundle, turned into a local file path on the next line so
        	// the description file can be checked and read from disk.
        	URL starterUrl = Platform.getBundle(exts[i].getNamespace()).getEntry("/");
            String pluginLocation="";
            try {
            	pluginLocation = Platform.asLocalURL(starterUrl).getFile();
	            String fileName = pluginLocation + "desc/desc.xml";
	            
	            // The leading slash of a drive path is dropped, so "/C:/p/desc/desc.xml" becomes
	            // "C:/p/desc/desc.xml"; "/home/p/desc/desc.xml" stays as it is.
	            if (fileName.startsWith("/") && fileName.indexOf(':') == 2) fileName = fileName.substring(1);
	            
	            File file = new File(fileName);
	            // Plugins without a description file are skipped.
	            if (!file.exists()) continue;
	            
	        	XMLNode node = loadXMLFile(fileName);
	        	
	        	// Whitespace between elements comes back as "#text" children, which are not
	        	// descriptions and are left out.
	        	for (int w = 0; w < node.getChilds().size();w++) {
	        	    if (!"#text".equals(((XMLNode)node.getChilds().elementAt(w)).getNodeName()))
		        	    descsNode.add(((XMLNode)node.getChilds().elementAt(w)));		        	    
	        	}
            }catch (Exception e1) {
            	// A failure in one plugin's file is printed and the loop goes on with the next
            	// plugin.
            	e1.printStackTrace();
            }
        	
        }
    }
    
    /**
     * Copies a configuration element tree into description nodes: a "menu" element becomes a menu
     * node filled recursively, and any other element becomes an action node with name, class and,
     * when present, para, the same shape addMenu reads.
     */
    private static void addChildNode(XMLNode aDescNode,IConfigurationElement element) {
    	if (element.getChildren().length < 1) return;
    	 for (int i = 0; i < element.getChildren().length;i++) {
    	 	IConfigurationElement e = element.getChildren()[i];
    	 	if ("menu".equals(e.getName())) {
	    	 	XMLNode menuNode = new XMLNode("menu");
	    	 	aDescNode.add(menuNode);
	    	 	menuNode.setAttrValue("name",e.getAttribute("name"));
	    	 	addChildNode(menuNode,e);
    	 	} else {
    	 	    XMLNode actionNode = new XMLNode("action");
    	 	    aDescNode.add(actionNode);
    	 	    actionNode.setAttrValue("name",e.getAttribute("name"));
    	 	    actionNode.setAttrValue("class",e.getAttribute("class"));    	 	    
    	 	    if (e.getAttribute("para") != null)
    	 	        actionNode.setAttrValue("para",e.getAttribute("para"));
    	 	}
    	 }
    }

    public static PrjViewXMLNode getNode(IResource rs, PrjViewXMLNode parent)
    {
        PrjViewXMLNode node = null;
        if (rs instanceof IFolder)
        {
            IFolder folder = (IFolder)rs;
            // A folder carrying its own desc.xml names its type by the root element of that file.
            IResource descFile = folder.findMember("desc.xml");

            if (descFile != null)
            {    
                XMLNode descNode = PrjViewXMLNode.loadXMLFile(descFile.getLocation().toOSString());
                // An unreadable desc.xml makes the folder disappear from the tree, since
                // getElements skips null nodes.
                if (descNode == null) return null;

                String type = descNode.getNodeName();
                node = new PrjViewXMLNode(type, rs, parent);
            }
            else
            {
                // Plain folders are dropped at the tree root and directly under a node whose
                // description is "project"; elsewhere they take the type of their parent plus
                // "folder", e.g. parent "biz" gives "bizfolder", which the constructor maps back
                // to "biz".
                if (parent == null || (parent.descNode != null && parent.descNode.getNodeName().equals("project"))) return null;
                node = new PrjViewXMLNode(parent.getNodeName() + "folder", rs, parent);
             
            }
        }

        if (rs instanceof IFile)
        {
            IFile file = (IFile)rs;
            String extName = file.getFileExtension();
            
            // Files without an extension, or whose extension has no description entry, return null
            // and are left out of the tree.
            if (extName == null || extName.length() == 0) return null;
            
            if (PrjViewXMLNode.descsNode.getChild(extName) != null)
                node = new PrjViewXMLNode(extName, rs, parent);           
        }

        // For a root call the node takes its project straight from the resource; child nodes
        // already got it from the parent in the constructor.
        if (parent == null) node.project = rs.getProject();
        
        return node;
    }
    
    public boolean isEditable() {
        try {
            // Only the literal value "true" makes a node editable; a missing attribute or a null
            // descNode gives false.
            if (!"true".equals(this.descNode.getAttrValue("editable"))) return false;

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isVisible() {
        try {
            // Nodes are visible by default and hidden only by an explicit "false"; a null descNode
            // also counts as visible.
            if (!"false".equals(this.descNode.getAttrValue("visible"))) return true;
            
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isGroupNode() {
        try {
            // Group nodes are those whose description element is named bizgrp or mvcgrp.
            if ("bizgrp".equals(this.descNode.getNodeName()) || "mvcgrp".equals(this.descNode.getNodeName())) return true;
        } catch (Exception e) {
        }
        
        return false;
    }
    
    public boolean hasChildren() {
        try {
            // An explicit hasChild="true" wins without touching the file system.
            if ("true".equals(this.descNode.getAttrValue("hasChild"))) return true;
        } catch (Exception e) {
        }
        
        if (this.obj instanceof IFolder) {
            IFolder folder = (IFolder)this.obj;
            try {
                if (folder.members().length > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // When members cannot be read the node still reports children, so the tree keeps
                // offering expansion.
                return true;
            }
        }
        
        return false;
    }

    public Object[] getElements()
    {
        Vector result = new Vector();

        // Declared children come first and are skipped for subFolder nodes, whose descriptions are
        // copies of a parent type's entry.
        if (this.descNode != null && !"true".equals(this.descNode.getAttrValue("subFolder")))
        {
            Vector childs = this.descNode.getChilds();
            for (int i = 0; i < childs.size(); i++)
            {
                XMLNode child = (XMLNode)childs.elementAt(i);
                if ("child".equals(child.getNodeName()))
                {
                    String id = child.getAttrValue("id");
                    String resource = child.getAttrValue("resource");

                    Object temp = null;
                    try {
                        // The declared resource is looked up under this folder; if obj is not a
                        // folder the cast fails, and in either failure case the child falls back
                        // to this node's own object.
                        temp = ((IFolder)obj).findMember(resource);
                    } catch (Exception e) {
                    }
                    
                    if (temp == null ) temp = this.obj;
                    
                    // Every call builds new nodes; the constructor adds each one under this node
                    // and re-registers it in nodesMap.
                    PrjViewXMLNode aNode = new PrjViewXMLNode(id, temp, this);
                    result.add(aNode);
                }
            }
        }
        if (obj instanceof IFolder)
        {
            try
            {
                IResource[] rs = ((IFolder)obj).members();
                for (int i = 0; i < rs.length; i++)
                {
                    PrjViewXMLNode node = getNode(rs[i], this);
                    if (node == null) continue;

                    // Real members are filtered by isVisible, while declared children above are
                    // always added.
                    if (node.isVisible()) result.add(node);
                }
            }
            catch (Exception e)
            {
            }
        }

        return result.toArray();
    }

    private static XMLNode loadXMLFile(String fileName) {
    	try {
	        XMLLoader xmlLoader = new XMLLoader();
	        xmlLoader.addObjectMaker(new XMLElementObjectMaker());
	        XMLNode node = (XMLNode)xmlLoader.loadXMLFile(fileName);
	        
	        return node;
    	} catch (Exception e) {
    		// Any parse or read failure returns null, which callers treat as no description.
    		return null;
    	}
    }

    private String getEditorId() {
        return this.descNode.getAttrValue("editorId");
    }

    private IFile getEditorFile() {
        if (obj instanceof IFile)
            return (IFile)obj;
        else
            return null;
    }

    /**
     * Opens the file in an editor, optionally switches the editor to a configured page, and then
     * always reports to the listener that the work has finished.
     */
    public void openEditor(BuildListener listener) {
        
        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        
        IDEPartListener.init(page);

        // 打开编辑器
        if (this.getEditorFile() != null) {
            try {
                // An editorId in the description picks a specific editor; without one the default
                // editor for the file is used.
                if (this.getEditorId() != null)
                    IDE.openEditor(page, getEditorFile(), this.getEditorId(),true);
                else
                    IDE.openEditor(page, getEditorFile(), true);
            } catch (Exception e) {
                e.printStackTrace(IDEContent.getConsole());
            }
        }
        // 打开缺省的页面
        try {
            String idx = this.descNode.getAttrValue("editorIdx");
            // A missing or non-numeric editorIdx throws here and the page switch is skipped.
            int index = Integer.parseInt(idx);
            
            // Opening with activation true makes the new editor the active one, so the page index
            // is applied to it; other editor types ignore the index.
            Object o = page.getActiveEditor();
            if (o instanceof BizSettingsEditor) {
                ((BizSettingsEditor)o).setActivePageImpl(new Integer(idx));
            } else if (o instanceof EMPPrjEditor) {
                ((EMPPrjEditor)o).setActivePageImpl(new Integer(idx));
            } else if (o instanceof TemplatePublicEditor) {
                ((TemplatePublicEditor)o).setActivePageImpl(index);
            }
                          
        } catch (Exception e) {
        }
        
        try {
            // Called even when no editor opened, so a caller waiting on buildFinished is released
            // in every case.
            listener.buildFinished(null);
        } catch (Exception e) {
      }
    }

    public void delete() {
        if (obj instanceof IFolder) {
            IFolder folder = (IFolder)obj;
            try {
                // With force true the resource is deleted even when it is out of sync with the
                // file system; failures are ignored, and the node stays in its parent and in
                // nodesMap.
                folder.delete(true, null);
            } catch (CoreException e) {
            }
        }

        if (obj instanceof IFile) {
            IFile file = (IFile)obj;
            try {
                file.delete(true, null);
            } catch (CoreException e) {
            }
        }
    }
    
    public IProject getProject() {
        return this.project;
    }
    
    public void setProject(IProject project) {
        this.project = project;
    }
    
    /**
     * An entry without a version applies to every project. Otherwise the version must not exceed
     * the project's, e.g. "2.0" against a project at "1.5" fails and "1.0" passes. Unparseable
     * values, missing settings and a null entry all give false.
     */
    private boolean versionRight(XMLNode actionNode) {
        if (actionNode == null) return false;
        String version = actionNode.getAttrValue("version");
        if (version == null || version.length() == 0) {
            return true;
        } else {
            try {
                double  actionVersion = (new Double(version)).doubleValue();
                double prjVersion = (new Double(IDEContent.getPRJSettings(this.project).getPrjVersion())).doubleValue();
                if (actionVersion <= prjVersion) return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Parameter type for the reflective constructors, resolved by name on first use and then
     * reused; every action class must have a public constructor taking a PrjViewPanel.
     */
    private static Class promptPanelClass;
    
    /**
     * Fills a context menu from this node's description, or for undescribed folders from the
     * nearest described ancestor, and always ends with Refresh and menu icons.
     */
    public void addMenu(MenuManager menuManager, PrjViewPanel prjViewPanel)
    {
    	if (menuManager == null) return;
    	try {
	
	        if (this.descNode != null)
	        {
	            Vector actions = this.descNode.getChilds();
	            for (int i = 0; i < actions.size(); i++)
	            {
	                XMLNode action = (XMLNode)actions.elementAt(i);
	                if ("action".equals(action.getNodeName()))
	                {
	                    try {
	                        // Entries newer than the project version are left out of the menu.
	                        if (!versionRight(action)) continue;
	                        
		                    String className = action.getAttrValue("class");
		                    Class c = Class.forName(className);
		                    Class cs[] = new Class[1];
		                    cs[0] = promptPanelClass != null ? promptPanelClass : 
			                   (promptPanelClass = Class
			                       .forName("com.obmerex.ide.plugin.views.PrjViewPanel"));
		                    
		                    // The action gets the panel, which it can use to reach the selection;
		                    // instances that are not IAction are dropped without notice.
		                    Object obj = c.getConstructor(cs).newInstance(new Object[]{prjViewPanel});
		                    if (obj instanceof IAction)
		                    {
		                        if (action.getAttrValue("name") != null)
		                            ((IAction)obj).setText(action.getAttrValue("name"));
		                        if (action.getAttrValue("para") != null)
		                            ((IAction)obj).setDescription(action.getAttrValue("para"));
		                        
		                        menuManager.add(((IAction)obj));
		                    }
	                    } catch (Throwable t) {
	                        t.printStackTrace();
	                    }
	                } else if ("menu".equals(action.getNodeName())) {
	                    String name = action.getAttrValue("name");
	                    MenuManager mm = new MenuManager(name);
	                    menuManager.add(mm);
	                    Vector childs = action.getChilds();
	                    for (int w = 0;w < childs.size(); w++) {
	                        XMLNode child = (XMLNode)childs.elementAt(w);
	                        // Wizard entries become template actions that carry the template file
	                        // named in the description.
	                        if ("wizard".equals(child.getNodeName())) {
	                            String templetName = child.getAttrValue("name");
	                            String templetFile = child.getAttrValue("templet");
	                            
	                            TempletAction templetAction = new TempletAction(prjViewPanel);
	                            templetAction.setText(templetName);
	                            templetAction.setTempletFile(templetFile);
	                            
	                            mm.add(templetAction);
	                        } else if ("action".equals(child.getNodeName())) {
	        	                try {
	        	                    if (!versionRight(child)) continue;
	        	                    
	                                String className = child.getAttrValue("class");
	                                Class c = Class.forName(className);
	                                Class cs[] = new Class[1];
	                                cs[0] = promptPanelClass != null ? promptPanelClass : 
	        	                       (promptPanelClass = Class
	        	                           .forName("com.obmerex.ide.plugin.views.PrjViewPanel"));
	        	                    
	                                Object obj = c.getConstructor(cs).newInstance(new Object[]{prjViewPanel});
	                                if (obj instanceof IAction)
	                                {
	                                    if (child.getAttrValue("name") != null)
	                                        ((IAction)obj).setText(child.getAttrValue("name"));
	                                    if (child.getAttrValue("para") != null)
	                                        ((IAction)obj).setDescription(child.getAttrValue("para"));
	                                    
	                                    mm.add(((IAction)obj));
	                                }
	                            } catch (Throwable t) {
	                                t.printStackTrace();
	                            }	                            
	                        }
	                    }
	                    
	          	        // Icons are set per submenu because the call in the finally block only
	          	        // reaches actions at the top level.
	          	        addMenuImage(mm);	                    
	                }
	            }
	        }
	        else
	        {
	            // Undescribed files get plain Edit and Delete.
	            if (this.obj instanceof IFile) {
	                menuManager.add(new EditAction(prjViewPanel));
                    menuManager.add(new DeleteAction(prjViewPanel));
	            }
	            if (this.obj instanceof IFolder) {
                    // An undescribed folder borrows the menu of its nearest ancestor that has a
                    // description.
                    PrjViewXMLNode tempNode = (PrjViewXMLNode)this.getParent();
                    
                    while (tempNode != null) {
    	                if (tempNode.descNode != null) {
    	                    Vector actions = tempNode.descNode.getChilds();
    	                    for (int i = 0; i < actions.size(); i++) {
    	                        XMLNode action = (XMLNode)actions.elementAt(i);
    	                        if ("action".equals(action.getNodeName())) {
    	                            String className = action.getAttrValue("class");
    	                            
    	                            try {
                                        if (!versionRight(action)) continue;

                                        Class c = Class.forName(className);
                                        Class cs[] = new Class[1];
                                        cs[0] = promptPanelClass != null ? promptPanelClass : 
                                           (promptPanelClass = Class
                                               .forName("com.obmerex.ide.plugin.views.PrjViewPanel"));
                                        
                                        Object obj = c.getConstructor(cs).newInstance(new Object[]{prjViewPanel});
                                        if (obj instanceof IAction)
                                        {
                                            // Unlike the described case, only the name is applied
                                            // here; para is not copied into the description.
                                            if (action.getAttrValue("name") != null)
                                                ((IAction)obj).setText(action.getAttrValue("name"));
                                            
                                            menuManager.add(((IAction)obj));
                                        }  
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
    	                        } else if ("menu".equals(action.getNodeName())) {
    	                            String name = action.getAttrValue("name");
    	                            MenuManager mm = new MenuManager(name);
    	                            menuManager.add(mm);
    	                            Vector childs = action.getChilds();
    	                            for (int w = 0;w < childs.size(); w++) {
    	                                XMLNode child = (XMLNode)childs.elementAt(w);
    	                                if ("wizard".equals(child.getNodeName())) {
    	                                    String templetName = child.getAttrValue("name");
    	                                    String templetFile = child.getAttrValue("templet");
    	                                    
    	                                    TempletAction templetAction = new TempletAction(prjViewPanel);
    	                                    templetAction.setText(templetName);
    	                                    templetAction.setTempletFile(templetFile);
    	                                    
    	                                    mm.add(templetAction);
    	                                } else if ("action".equals(child.getNodeName())) {
    	                	                try {
    	                	                    if (!versionRight(child)) continue;
    	                	                    
    	                                        String className = child.getAttrValue("class");
    	                                        Class c = Class.forName(className);
    	                                        Class cs[] = new Class[1];
    	                                        cs[0] = promptPanelClass != null ? promptPanelClass : 
    	                                           (promptPanelClass = Class
    	                                               .forName("com.obmerex.ide.plugin.views.PrjViewPanel"));
    	                                        
    	                                        Object obj = c.getConstructor(cs).newInstance(new Object[]{prjViewPanel});
    	                                        if (obj instanceof IAction)
    	                                        {
    	                                            if (child.getAttrValue("name") != null)
    	                                                ((IAction)obj).setText(child.getAttrValue("name"));
    	                                            
    	                                            mm.add(((IAction)obj));
    	                                        }
    	                                    } catch (Throwable t) {
    	                                        t.printStackTrace();
    	                                    }
    	                                }
    	                            }
    	          	                
    	          	                addMenuImage(mm);
    	                        }
    	                    }
    	                    // Only the nearest described ancestor is used; the finally block still
    	                    // adds Refresh and icons after this return.
    	                    return;
                        }
    	                tempNode = (PrjViewXMLNode)tempNode.getParent();    	                    
                    }	                    
	                
                    // Reached only when no ancestor has a description, so such folders get Delete
                    // alone.
                    menuManager.add(new DeleteAction(prjViewPanel));
                }
	        }  		
    	} finally {
            // Running in finally keeps Refresh as the last item and sets icons on every path,
            // including the early return and any exception.
            menuManager.add(new RefreshAction(prjViewPanel));
            addMenuImage(menuManager);
    	}
    }
    
    /**
     * Gives each top-level action an icon named after its simple class name, e.g.
     * ...actions.RefreshAction looks up icons/menu/RefreshAction.gif; submenu managers are not
     * action items and are skipped.
     */
    private void addMenuImage(MenuManager menuManager) {
        try {
	        Object[] items = menuManager.getItems();
	        for (int i = 0; i< items.length;i++) {
	            if (items[i] instanceof ActionContributionItem) {
	                ActionContributionItem item = (ActionContributionItem)items[i];
	                IAction action = item.getAction();
	                
	                String temp = action.getClass().getName();
	                if (temp.indexOf(".") != -1) 
	                    temp = temp.substring(temp.lastIndexOf(".") + 1, temp.length());
	                
	                URL url = ECCIDEPlugin.getDefault().find(new Path("icons/menu/" + temp + ".gif"));
	        		
	                ImageDescriptor desc =ImageDescriptor.createFromURL(url);
	                action.setImageDescriptor(desc);
	                // String concatenation turns a null text into the string "null".
	                action.setText("" + action.getText());
	            }
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public Image getImage()
    {
    	// An icon attribute is required even though "oldicon" may be the one used below.
    	if (descNode == null || descNode.getAttrValue("icon") == null) return null;
    	
        String iconId = descNode.getAttrValue("icon");

        // A description whose version is newer than the project falls back to "oldicon"; e.g.
        // version "3" on a project at "2" uses oldicon, and returns null if none is set.
        if (versionRight(this.descNode)) {
            iconId = descNode.getAttrValue("icon");
        } else {
            iconId = descNode.getAttrValue("oldicon");
        }
        
        if (iconId == null) return null;
        Image icon = null;
        // Images are cached by icon id and shared across all nodes, so each icon file is loaded
        // once.
        if (icons.get(iconId) != null) {
            icon = (Image)icons.get(iconId);
        }
        else
        {
            // A null device makes SWT use the current display.
            icon = new Image(null, ECCIDEPlugin.getFile(iconId));
            icons.put(iconId,icon);
        }

	    if (icon != null) return icon;
        return null;
    }

    public Object getAdapter(Class adapter)
    {
        Class c = IResource.class;
        
        // Only the IResource adapter is supported and returns obj; any other adapter type gives
        // null.
        if (adapter.equals(c)) return obj;
        return null;
    }
    
    private static void loadDescFile() {
    	try {
    		// The load runs once; later calls return while descriptions exist.
    		if (descsNode != null && descsNode.getChilds() != null) {
    			return;
    		}
    		
            String fileName = ECCIDEPlugin.getDir("/desc") + "/desc.xml";
            
            descsNode = loadXMLFile(fileName);    
            // An unreadable base file is replaced by an empty "elements" root so lookups return
            // null instead of failing, and plugin descriptions can still be added.
            if (descsNode == null)
                descsNode = new XMLNode("elements");
            
            getDescExtension();            
        } catch (Exception e) {
        }
    }
    
    /**
     * Existing nodes keep their cloned descriptions; only nodes created after the reload see the
     * new content.
     */
    public static void refreshDescFile() {
        descsNode = null;
        loadDescFile();
    }
    
}
