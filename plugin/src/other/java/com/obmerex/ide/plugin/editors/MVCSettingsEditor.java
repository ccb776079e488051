/*
 * Multi-page editor for MVC settings with a single "Servlet" page. init checks the input, records
 * the project, reads the project settings and resolves mvcdefine.xml beside the edited file.
 * createPages then loads the setting node with id 38 for the file's group, shows it in the panel
 * and registers this editor for its changes. contentChanged marks the editor dirty, doSave writes
 * the same node back and clears the flag, and dispose removes the listeners. The two reportProblem
 * methods send problems to the plugin's problem list through addProblemElement.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualmvc.MVCSettingsNodePanel;
import com.obmerex.ide.editor.xml.XMLEditorFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

public class MVCSettingsEditor extends MultiPageEditorPart implements ContentChangedListener, BuildProblemReporter {
	public boolean resourceIsChanged = false;
	public IProject project;
	private XMLEditorFramePanel trxPanel;
	private MVCSettingsNodePanel settingPanel;
	private XMLNode mvcDefineNode = null;
	private IFile mvcDefinFile = null;
	
	/**
	 * Dirty flag: the first contentChanged sets it, only doSave clears it, and isDirty returns it.
	 */
	private boolean isChanged = false;
	/**
	 * Built in init from setting node 35; it stays null if reading that node fails.
	 */
	private IDEProjectSettings prjSettings;
	private IDEEditorListener listener = null;

	/**
	 * The page is added before the try block, so it exists even when loading fails; the exception
	 * is only printed, and mvcDefineNode can then stay null, which dispose checks for.
	 */
	private void createMVCSettingPage() {
		settingPanel = new MVCSettingsNodePanel(getContainer(), SWT.NONE);
		int index = addPage(settingPanel);
		setPageText(index, "Servlet");
		try {
			// Id 38 and the group from getGroupId must match what doSave passes to
			// saveSettingNode, or edits would be written to a different setting.
			mvcDefineNode = IDEContent.getSettingNode(project, getGroupId(), 38);
			mvcDefineNode.addContentChangedListener(this, project, 38);
			settingPanel.setMVCDefineNode(mvcDefineNode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		createMVCSettingPage();
		// Kept so that dispose can take it off the workspace again.
		listener = new IDEEditorListener(this, project);
	}

	/**
	 * The editor only has the page built by createMVCSettingPage, so every marker opens page 0.
	 */
	public void gotoMarker(IMarker marker) {
		setActivePage(0);
	}

	/**
	 * The progress monitor is not used; after the node is saved, the flag is cleared and
	 * PROP_DIRTY is fired so the workbench drops the dirty mark.
	 */
	public void doSave(IProgressMonitor monitor) {
		IDEContent.saveSettingNode(project, getGroupId(), 38, mvcDefineNode);
		isChanged = false;	
		firePropertyChange(IEditorPart.PROP_DIRTY);		
	}

	/**
	 * Inputs that are not IFileEditorInput are rejected with a PartInitException. super.init must
	 * run before getEditorInput below, because that call returns the input super.init stores.
	 */
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);

		project = ((FileEditorInput) editorInput).getFile().getProject();
		try {
			XMLNode prjSettingsNode = IDEContent.getSettingNode(project, 35);
			prjSettings = new IDEProjectSettings(prjSettingsNode);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FileEditorInput input = (FileEditorInput) getEditorInput();
		// The parent may be a folder or, for a file directly under the project root, the project.
		IContainer folder = input.getFile().getParent();		
		// getFile only builds a handle, so mvcdefine.xml need not exist at this point.
		mvcDefinFile = folder.getFile(new Path("mvcdefine.xml"));
	}

	/**
	 * Returning false turns off Save As, so the workbench does not call doSaveAs.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	public void doSaveAs() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#pageChange(int)
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		return isChanged;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.ContentChangedListener#contentChanged(com.obmerex.ide.editor.ContentChangedEvent)
	 */
	public void contentChanged(ContentChangedEvent event) {
		// Events fire only on the change from clean to dirty; further changes while dirty do
		// nothing until doSave resets the flag, and PROP_INPUT is fired together with PROP_DIRTY.
		if (!isChanged) {
			isChanged = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			firePropertyChange(IEditorPart.PROP_INPUT);
		}
	}

	/**
	 * When an exception is given, the detail becomes its full stack trace, captured in memory and
	 * turned back into a String with the platform default charset, while msg stays the short text;
	 * project must already be set by init because project.getName() is read.
	 */
	public void reportProblem(int type, String msg, String location, String fileName, Exception e) {
		String detailMsg = msg;
		if (e != null) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(bo));
			detailMsg = new String(bo.toByteArray());
		}
		BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg, project.getName(), location, fileName);
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}

	/**
	 * A null detail falls back to msg, so the problem always has detail text; location and file
	 * name are left empty.
	 */
	public void reportProblem(int type, String msg, String detail) {
		String detailMsg = msg;
		if (detail != null) {
			detailMsg = detail;
		}
		BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg, project.getName(), "", "");
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}

	/**
	 * Registers this editor on the setting nodes for eleven ids, passing each node its own id, and
	 * skips any id whose node comes back null; an exception stops the remaining registrations and
	 * is reported as an ERROR.
	 */
	public void initializeContentChangedListener() {
		try {
			XMLNode node = null;

			node = IDEContent.getSettingNode(project, 1);
			if (node != null)
				node.addContentChangedListener(this, project, 1);

			node = IDEContent.getSettingNode(project, 0);
			if (node != null)
				node.addContentChangedListener(this, project, 0);

			node = IDEContent.getSettingNode(project, 5);
			if (node != null) {
				node.addContentChangedListener(this, project, 5);
			}

			node = IDEContent.getSettingNode(project, 12);
			if (node != null) {
				node.addContentChangedListener(this, project, 12);
			}

			node = IDEContent.getSettingNode(project, 11);
			if (node != null) {
				node.addContentChangedListener(this, project, 11);
			}

			node = IDEContent.getSettingNode(project, 14);
			if (node != null) {
				node.addContentChangedListener(this, project, 14);
			}

			node = IDEContent.getSettingNode(project, 19);
			if (node != null) {
				node.addContentChangedListener(this, project, 19);
			}
			node = IDEContent.getSettingNode(project, 21);
			if (node != null) {
				node.addContentChangedListener(this, project, 21);
			}

			node = IDEContent.getSettingNode(project, 23);
			if (node != null) {
				node.addContentChangedListener(this, project, 23);
			}

			node = IDEContent.getSettingNode(project, 25);
			if (node != null) {
				node.addContentChangedListener(this, project, 25);
			}
			
			node = IDEContent.getSettingNode(project, 29);
			if (node != null) {
				node.addContentChangedListener(this, project, 29);
			}			
		} catch (Exception e) {				
			reportProblem(BuildProblemObject.ERROR,"Exception: "+e,"","",e);			
		}
	}

	/**
	 * Walks the same ids as initializeContentChangedListener, so the two lists must be changed
	 * together or a registration is left behind; an exception stops the remaining removals.
	 */
	public void removeContentChangedListener() {
		try {
			XMLNode node = null;
			node = IDEContent.getSettingNode(project, 1);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project, 0);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project, 5);
			if (node != null) {
				node.removeContentChangedListener(this);
			}

			node = IDEContent.getSettingNode(project, 12);
			if (node != null) {
				node.removeContentChangedListener(this);
			}

			node = IDEContent.getSettingNode(project, 11);
			if (node != null) {
				node.removeContentChangedListener(this);
			}

			node = IDEContent.getSettingNode(project, 14);
			if (node != null) {
				node.removeContentChangedListener(this);
			}

			node = IDEContent.getSettingNode(project, 19);
			if (node != null) {
				node.removeContentChangedListener(this);
			}

			node = IDEContent.getSettingNode(project, 21);
			if (node != null){
				node.removeContentChangedListener(this);
			}	

			node = IDEContent.getSettingNode(project, 23);
			if (node != null) {
				node.removeContentChangedListener(this);
			}

			node = IDEContent.getSettingNode(project, 25);
			if (node != null){
				node.removeContentChangedListener(this);
			}
			
			node = IDEContent.getSettingNode(project, 29);
			if (node != null){
				node.removeContentChangedListener(this);
			}
		} catch (Exception e) {				
			reportProblem(BuildProblemObject.ERROR,"Exception: "+e,"","",e);			
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorPart#dispose()
	 */
	public void dispose() {
		// mvcDefineNode is null when createMVCSettingPage could not load it, and removing the
		// listener stops the node from notifying this editor once it is disposed.
		if (mvcDefineNode != null)
			mvcDefineNode.removeContentChangedListener(this);
		// The workspace keeps the listener registered until it is removed, so it is removed here.
		if (listener != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		// The parent dispose runs last, after this editor's own listeners are removed.
		super.dispose();
	}

	/**
	 * Rewrites the services collection under settings and tags. For each element in every catalog
	 * of serviceProfile that has an implementation class, it finds or creates a "field" child
	 * named after the element and sets that child's value to the class. For example, element "Foo"
	 * with implementation class "a.b.FooImpl" and no existing entry gets a new field with id "Foo"
	 * and value "a.b.FooImpl", and an existing entry just has its value replaced.
	 */
	private void setServiceSettings(XMLNode settingsNode, EditorProfile serviceProfile){
		XMLNode node = settingsNode.findChildNode("kColl", "settings");
		XMLNode tagsNode = node.findChildNode("kColl", "tags");
		XMLNode svcNode = tagsNode.findChildNode("kColl","services");
		Vector catalogs = serviceProfile.getCagalogs();
		// With no catalogs, the method returns before touching the tree.
		if(catalogs == null){
			return;
		}
		// svcNode is detached while it is edited and added back after the loop; because the catch
		// is inside, it is added back even when an element fails.
		tagsNode.remove(svcNode);
		try{
			for(int i=0;i<catalogs.size();i++){
				ElementCatalog catalog = (ElementCatalog)catalogs.elementAt(i);
				for(int k=0;k<catalog.getElements().size();k++){
					Element element = (Element)catalog.getElements().elementAt(k);					
					if(element.getImplClass() != null){
						String elementName = element.getElementName();
						XMLNode elementSettingNode = svcNode.findChildNode(elementName);
						if(elementSettingNode == null){
							elementSettingNode = new XMLNode();
							elementSettingNode.setNodeName("field");
							elementSettingNode.setAttrValue("id", elementName);
							svcNode.add(elementSettingNode);
						}
						elementSettingNode.setAttrValue("value", element.getImplClass());
					}
				}
			}
		}catch(Exception e){
			// A failure is reported only as a MESSAGE, and entries updated before it keep their
			// new values.
			reportProblem(BuildProblemObject.MESSAGE, "Failed to set serviceSettings: "+e,null,"", e);
		}
		tagsNode.add(svcNode);
	}
	/**
	 * Derives the group from the edited file's file-system path as returned by
	 * FileEditorInput.getPath; createMVCSettingPage and doSave both rely on it to address the same
	 * setting.
	 */
	private String getGroupId() {
		String groupId = IDEContent.getGroupId(((FileEditorInput) getEditorInput()).getPath().toString());	
		return groupId;
	}
	
}
