/*
 * Wizard page that shows a project tree filtered to one node type, rooted at a given object or at
 * the whole workspace. A non-empty selection marks the page complete. For bizgrp and biz types it
 * also hands the selected object to the next page as that page's root, so a wizard can chain
 * group, file and operation pages.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.plugin.views.PrjViewTreePanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 引用文件向导页面</BR>
 * Title : RefFileWizardPage.java</BR>
 */

public class RefFileWizardPage extends WizardPage {

	/**
	 * Tree input; if it is still null when createControl runs, the workspace is used.
	 */
	private Object rootObject = null;

	private String selectType = "";

	private PrjViewTreePanel treePanel = null;

	/**
	 * Last selection read by getResult, kept when a later read fails, for example before
	 * createControl has built the tree.
	 */
	private PrjViewXMLNode result = null;

	/**
	 * Create the wizard.
	 * 
	 * @param pageName
	 */

	public RefFileWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Create the wizard.
	 */

	public RefFileWizardPage(String pageName, String title,
			ImageDescriptor titleImage, Object root, String selectType) {
		super(pageName, title, titleImage);
		rootObject = root;
		this.selectType = selectType;
	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new FillLayout());
		setControl(container);
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new FillLayout());
		treePanel = new PrjViewTreePanel(composite, SWT.NONE, true);
		if (this.rootObject == null)
			rootObject = ResourcesPlugin.getWorkspace();

		this.treePanel.addNodeFilter(new String[] { selectType });
		treePanel.setInput(rootObject);

		// The page stays incomplete until the tree listener sees a selection.
		this.setPageComplete(false);
		treePanel.getTreeViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// A non-empty selection marks the page complete and passes the selection on
						// to the following page.
						if (treePanel.getTreeViewer().getSelection() != null
								&& !treePanel.getTreeViewer().getSelection().isEmpty()) {
							RefFileWizardPage.this.setPageComplete(true);
							setNextPage();
						} else {
							RefFileWizardPage.this.setPageComplete(false);
						}
					}
				});
	}

	// 设置下一个向导页
	private void setNextPage() {
		// The next page receives the selected object as its root: another RefFileWizardPage after
		// a bizgrp choice, or a SelectOpWizardPage after a biz choice. Other combinations change
		// nothing.
		IWizardPage nextPage = getWizard().getNextPage(this);
		if (nextPage instanceof RefFileWizardPage
				&& "bizgrp".equals(selectType)) {
			((RefFileWizardPage) nextPage).setRoot(this.getResult().obj);
		}
		if (nextPage instanceof SelectOpWizardPage
				&& "biz".equals(selectType)) {
			((SelectOpWizardPage) nextPage).setRoot(this.getResult().obj);
		}
	}

	public PrjViewXMLNode getResult() {
		try {
			IStructuredSelection selection = (IStructuredSelection) this.treePanel
					.getTreeViewer().getSelection();
			result = (PrjViewXMLNode) selection.getFirstElement();
		} catch (Exception e) {

		}
		return result;
	}

	// 设置根目录，刷新向导页
	public void setRoot(Object obj) {
		// treePanel exists only after createControl, so this must not run earlier; the new input
		// replaces the tree contents.
		rootObject = obj;
		this.treePanel.setInput(rootObject);
	}
}
