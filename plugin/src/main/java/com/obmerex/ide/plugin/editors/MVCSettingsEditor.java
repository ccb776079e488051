/*
 * Multi-page editor with one "Servlet" page that shows and edits the MVC definition setting node
 * for the group of the opened file. init accepts only file inputs, takes the project from the
 * file, loads the project settings and points mvcDefinFile at mvcdefine.xml. createPages then
 * builds the panel, loads the node from IDEContent and subscribes to its content changes, so panel
 * edits mark the editor dirty. doSave writes the node back through IDEContent and clears the dirty
 * flag. The class also forwards build problems to the plugin's problem list.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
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
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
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

public class MVCSettingsEditor extends MultiPageEditorPart implements
		ContentChangedListener, BuildProblemReporter {

	/**
	 * IDEPartListener reads this flag to decide whether to offer reopening the editor.
	 */
	public boolean resourceIsChanged = false;
	public IProject project ;
	private XMLEditorFramePanel trxPanel;

	private MVCSettingsNodePanel settingPanel;
	/**
	 * Setting node shared through IDEContent; the panel edits it in place and doSave persists it.
	 */
	private XMLNode mvcDefineNode = null;
	private IFile mvcDefinFile = null;
	/**
	 * Dirty state returned by isDirty.
	 */
	private boolean isChanged = false;
	private IDEProjectSettings prjSettings;
	/**
	 * Null until createPages runs, which is why dispose checks it.
	 */
	private IDEEditorListener listener = null;

	private void createMVCSettingPage() {
		settingPanel = new MVCSettingsNodePanel(getContainer(), SWT.NONE);
		// The page is added before the node is loaded, so a load failure leaves an empty page and
		// only a printed stack trace.
		int index = addPage(settingPanel);
		setPageText(index, "Servlet");
		    try {
				mvcDefineNode = IDEContent.getSettingNode(project, this
						.getGroupId(), IDEConstance.MVC_DEF_FILE);
				// Subscribing here is what lets panel edits reach contentChanged and mark the
				// editor dirty.
				mvcDefineNode.addContentChangedListener(this, project,
						IDEConstance.MVC_DEF_FILE);
				settingPanel.setMVCDefineNode(mvcDefineNode);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * The workbench calls this after init, so project is already set when the page loads its node.
	 */
	protected void createPages() {
		createMVCSettingPage();
		// Registers a workspace listener. It is removed again through removeListener in
		// dispose and finalize.
		listener = new IDEEditorListener(this,project);
	}

	public void gotoMarker(IMarker marker) {
		// Every marker leads to page 0, the only page.
		this.setActivePage(0);
	}

	/**
	 * @see IEditorPart
	 */
	public void doSave(IProgressMonitor monitor) {
		// Saves into the setting file of the group derived from the input path. PROP_DIRTY then
		// tells the workbench to update the title mark and save actions.
		IDEContent.saveSettingNode(project, this.getGroupId(),
				IDEConstance.MVC_DEF_FILE, mvcDefineNode);
		isChanged = false;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		// Checked before super.init so an unsupported input never initializes the part.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		super.init(site, editorInput);
		this.project = ((FileEditorInput)editorInput).getFile().getProject();
		try{
		 // If loading fails, prjSettings stays null and the editor still opens.
		 XMLNode prjSettingsNode = IDEContent.getSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE);
		 prjSettings = new IDEProjectSettings(prjSettingsNode);
		}catch(Exception e){
			e.printStackTrace();
		}
		FileEditorInput input = (FileEditorInput)this.getEditorInput();
		// mvcdefine.xml is looked up next to the edited file, in its folder or the project root.
		IContainer folder = input.getFile().getParent();
		mvcDefinFile = folder.getFile(new Path("mvcdefine.xml"));
	}

	/**
	 * @see IEditorPart
	 */
	public boolean isSaveAsAllowed() {
		// Save As is unavailable, so doSaveAs is never reached through the workbench.
		return false;
	}

	/**
	 * @see IEditorPart
	 */
	public void doSaveAs() {
	}

	/**
	 * @see IWorkbenchPart
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);

	}

	public boolean isDirty() {
		return isChanged;
	}

	/**
	 * @see ContentChangedListener
	 */
	public void contentChanged(ContentChangedEvent event) {
		// Only the first change after a save fires events; later edits while dirty change nothing.
		if (!this.isChanged) {
			this.isChanged = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			firePropertyChange(IEditorPart.PROP_INPUT);
		}
	}

	/**
	 * @see BuildProblemReporter
	 */
	public void reportProblem(int type, String msg, String location,
			String fileName, Exception e) {
		String detailMsg = msg;
		// With an exception, the detail becomes its full stack trace text; otherwise it repeats
		// msg.
		if (e != null) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(bo));
			detailMsg = new String(bo.toByteArray());
		}
		BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg,
				project.getName(), location, fileName);
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}

	public void reportProblem(int type, String msg, String detail) {
		// A null detail falls back to msg; location and file name are left empty.
		String detailMsg = msg;
		if (detail != null)
			detailMsg = detail;
		BuildProblemObject obj = new BuildProblemObject(type, msg, detailMsg,
				project.getName(), "", "");
		ECCIDEPlugin.getDefault().addProblemElement(obj);
	}

	/**
	 * Subscribes to eleven project-level setting nodes, skipping any that load as null. The first
	 * exception stops the remaining subscriptions and is reported as an error.
	 */
	public void initializeContentChangedListener() {
		XMLNode node;
		try {
			node = IDEContent.getSettingNode(project,
					IDEConstance.SRV_SETTINGS_FILE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.SRV_SETTINGS_FILE);

			node = IDEContent.getSettingNode(project,
					IDEConstance.DATA_DICTIONARY_FILE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.DATA_DICTIONARY_FILE);

			node = IDEContent.getSettingNode(project,
					IDEConstance.SRV_FLOW_FILE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.SRV_FLOW_FILE);

			node = IDEContent.getSettingNode(project,
					IDEConstance.SRV_SVC_FILE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.SRV_SVC_FILE);

			node = IDEContent.getSettingNode(project,
					IDEConstance.HOST_FILE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.HOST_FILE);

			node = IDEContent.getSettingNode(project,
					IDEConstance.PKG_TYPE_FILE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.PKG_TYPE_FILE);

			node = IDEContent.getSettingNode(project,
					IDEConstance.CHANNEL_DEFINE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.CHANNEL_DEFINE);

			node = IDEContent.getSettingNode(project,
					IDEConstance.MCI_STATE_MACHINE_FILE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.MCI_STATE_MACHINE_FILE);

			node = IDEContent.getSettingNode(project,
					IDEConstance.MCI_STATES__FILE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.MCI_STATES__FILE);

			node = IDEContent.getSettingNode(project,
					IDEConstance.MCI_FMTS_FILE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.MCI_FMTS_FILE);

			node = IDEContent.getSettingNode(project,
					IDEConstance.SRV_FUNCTION_FILE);
			if (node != null)
				node.addContentChangedListener(this, project,
						IDEConstance.SRV_FUNCTION_FILE);
		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: " + e, "", "",
					e);
		}

	}

	/**
	 * Unsubscribes from the same eleven nodes; the first exception stops the rest.
	 */
	public void removeContentChangedListener() {
		XMLNode node;
		try {
			node = IDEContent.getSettingNode(project,
					IDEConstance.SRV_SETTINGS_FILE);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project,
					IDEConstance.DATA_DICTIONARY_FILE);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project,
					IDEConstance.SRV_FLOW_FILE);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project,
					IDEConstance.SRV_SVC_FILE);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project,
					IDEConstance.HOST_FILE);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project,
					IDEConstance.PKG_TYPE_FILE);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project,
					IDEConstance.CHANNEL_DEFINE);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project,
					IDEConstance.MCI_STATE_MACHINE_FILE);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project,
					IDEConstance.MCI_STATES__FILE);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project,
					IDEConstance.MCI_FMTS_FILE);
			if (node != null)
				node.removeContentChangedListener(this);

			node = IDEContent.getSettingNode(project,
					IDEConstance.SRV_FUNCTION_FILE);
			if (node != null)
				node.removeContentChangedListener(this);
		} catch (Exception e) {
			reportProblem(BuildProblemObject.ERROR, "Exception: " + e, "", "",
					e);
		}
	}

	/**
	 * Listeners added by initializeContentChangedListener are removed only through
	 * removeContentChangedListener, not here.
	 */
	public void dispose() {
		if (mvcDefineNode != null)
			mvcDefineNode.removeContentChangedListener(this);
		if (listener != null)
			listener.removeListener();
		super.dispose();
	}

	/**
	 * Writes each profile element's implementation class into settings/tags/services as a field
	 * node keyed by the element name.
	 */
	private void setServiceSettings(XMLNode settingsNode, EditorProfile serviceProfile) {
		XMLNode node = settingsNode.findChildNode("kColl", "settings");
		XMLNode tagsNode = node.findChildNode("kColl", "tags");
		XMLNode svcNode = tagsNode.findChildNode("kColl", "services");
		Vector catalogs = serviceProfile.getCagalogs();
		// Returning here, before the services node is detached, leaves the tree unchanged.
		if (catalogs == null)
			return;

		// The services node is detached while it is updated and added back after the loop, even
		// when an element fails and is reported.
		tagsNode.remove(svcNode);
		try {
			for (int i = 0; i < catalogs.size(); i++) {
				ElementCatalog catalog = (ElementCatalog) catalogs.elementAt(i);
				for (int k = 0; k < catalog.getElements().size(); k++) {
					Element element = (Element) catalog.getElements()
							.elementAt(k);
					// Elements without an implementation class get no entry.
					if (element.getImplClass() == null)
						continue;
					String elementName = element.getElementName();
					XMLNode elementSettingNode = svcNode
							.findChildNode(elementName);
					// When no child is found for the element name, a new field node with that id
					// is created.
					if (elementSettingNode == null) {
						elementSettingNode = new XMLNode();
						elementSettingNode.setNodeName("field");
						elementSettingNode.setAttrValue("id", elementName);
						svcNode.add(elementSettingNode);
					}
					// An existing value is overwritten with the current class.
					elementSettingNode.setAttrValue("value", element
							.getImplClass());
				}
			}
		} catch (Exception e) {
			this
					.reportProblem(BuildProblemObject.MESSAGE,
							"Failed to set serviceSettings: " + e, null, "", e);
		}
		tagsNode.add(svcNode);
	}

	private String getGroupId() {
		String groupId = IDEContent.getGroupId(((FileEditorInput) this
				.getEditorInput()).getPath().toString());
		return groupId;
	}

	/**
	 * Also unregisters the workspace listener at garbage collection; after dispose this second
	 * removal has no effect, since the workspace ignores listeners it does not hold.
	 */
	protected void finalize() throws Throwable {
		listener.removeListener();
		super.finalize();
	}
}
