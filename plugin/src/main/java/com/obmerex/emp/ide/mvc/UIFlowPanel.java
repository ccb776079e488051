/*
 * Diagram panel for MVC page flows. setProject loads the editor, function and pattern profiles
 * plus the settings files for the project. The toolbar adds viewAction and bizAction elements or
 * starts a link, and doLink turns a drawn link into a transition node. getRelaPath derives the MVC
 * folder from mvcFileName, which UIActionEditor uses to resolve page files.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualflow.TransitionWrapper;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.swtdesigner.ResourceManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * MVC面板
 */
public class UIFlowPanel extends UIFNodeFramePanel {
	private ToolItem linkItem;
	public XMLNode commonStates;
	private IProject project;
	public String mvcFileName = "";
	public boolean editUpdaterFlag = false;

	private MVCOverviewPanel overviewPanel = null;

	public void setMVCOverviewPanel(MVCOverviewPanel panel) {
		this.overviewPanel = panel;
	}

	public void setProject(IProject project) {
		this.project = project;
		// The settings load in order; an exception from any step is printed and skips the rest,
		// leaving the earlier ones applied.
		try {
			EditorProfile profile = IDEProfile.getEditorProfile(this.project, IDEConstance.UIFLOW_PRF);
			this.setEditorProfile(profile);

			XMLNode setting = IDEContent.getSettingNode(this.project, IDEConstance.DATA_DICTIONARY_FILE);
			this.setDataDictionary(setting);

			this.setFunctionProfile(IDEProfile.getEditorProfile(this.project, IDEConstance.FUNCTIONPROFILES));

			XMLNode patternnode = IDEContent.getSettingNode(this.project, IDEConstance.CLT_PATTERN_FILE);
			this.setPatternNode(patternnode);

			this.setPatternProfile(IDEProfile.getEditorProfile(this.project, IDEConstance.PATTERNPROFILES));

			XMLNode externResource = IDEContent.getSettingNode(this.project, IDEConstance.EXTERN_RESOURCE_FILE);
			this.setExternResource(externResource);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IProject getProject() {
		return this.project;
	}

	public void setRootPath(String path) {
		// Backslashes become slashes, so the root path is stored with forward slashes only.
		path = path.replace('\\', '/');
		super.setRootPath(path);
	}

	public UIFlowPanel(Composite parent, int style) {
		super(parent, style);
		super.workingArea.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}

	final void beginLink() {
		workingArea.beginLink();
	}

	/**
	 * Only a UIFWrapper start produces a link. A transition child is appended to the start node
	 * with a generated name and with dest set to the end node's name attribute, then shown and
	 * activated; the current action is saved in every case.
	 */
	public void doLink(VisualElementWrapper startWrapper, VisualElementWrapper endWrapper) {
		if (startWrapper instanceof UIFWrapper) {
			XMLNode linkNode = new XMLNode();
			linkNode.setNodeName("transition");
			linkNode.setAttrValue("name", getObjectName("transition"));
			linkNode.setAttrValue("dest", endWrapper.getAttrValue("name"));

			TransitionWrapper wrapper = new TransitionWrapper(startWrapper, endWrapper, linkNode, profile);
			wrapper.editor = this;

			startWrapper.getXMLNode().add(linkNode);
			super.addWrapper(startWrapper, wrapper);

			super.setActivateWrapper(wrapper);
		}
		this.workingArea.saveCurrentAction();
	}

	public void cancelCurrentAction() {
		super.cancelCurrentAction();
		if (this.linkItem != null)
			this.linkItem.setSelection(false);
	}

	public void createElementToolItems(ToolBar elementToolBar) {
		final ToolItem viewActionItem = new ToolItem(elementToolBar, SWT.PUSH);
		viewActionItem.setImage(
				ResourceManager.getImage(UIFNodeFramePanel.class, "/icons/jsp.gif"));
		viewActionItem.setToolTipText("页面引用");
		viewActionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addElement("viewAction");
			}
		});

		final ToolItem bizActionItem = new ToolItem(elementToolBar, SWT.PUSH);
		bizActionItem.setImage(
				ResourceManager.getImage(UIFNodeFramePanel.class, "/icons/op.gif"));
		bizActionItem.setToolTipText("业务构件引用");
		bizActionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				addElement("bizAction");
			}
		});
		
		final ToolItem linkActionItem = new ToolItem(elementToolBar, SWT.PUSH);
		linkActionItem.setImage(
				ResourceManager.getImage(UIFNodeFramePanel.class, "/icons/link.gif"));
		linkActionItem.setToolTipText("连线");
		linkActionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				beginLink();
			}
		});
	}

	/**
	 * Puts the working area into insert mode for the profile's element of this name.
	 */
	final void addElement(String elementName) {
		workingArea.beginInsert(profile.getElement(elementName));
	}

	/**
	 * 取目标文件的相对路径。如：“designFiles/mvcs/mtx”
	 * @return 相对路径
	 */
	public String getRelaPath() {
		// Returns mvcFileName up to the slash after the first folder below designFiles/mvcs/. For
		// example, "designFiles/mvcs/mtx/a.mvc" finds the slash at index 20 and yields
		// "designFiles/mvcs/mtx". The search starts one character past the prefix, and if no slash
		// follows, substring throws StringIndexOutOfBoundsException.
		String temp = this.mvcFileName;
		String s = "designFiles/mvcs/";
		temp = temp.substring(0, temp.indexOf("/", temp.indexOf(s)+s.length()+1));
		return temp;
	}
	
	public void addViewElementToContent(VisualElementWrapper action, XMLNode viewNode) {
		super.addViewElementToContent(action, viewNode);
		// Refreshes the overview panel's business-field check after the view is added; any failure
		// there, including an unset overview panel, is ignored.
		try {
			overviewPanel.checkBizField();
		} catch (Exception e) {
		}
	}
}
