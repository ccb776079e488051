/*
 * Shows a modal dialog for editing one external resource entry: its id and one value per supported
 * language. Callers set the resource node, which lists supported languages and existing entries,
 * and the entry node before calling open(). open() builds a ResourcePropertyPanel, blocks in an
 * event loop, and returns the edited node on OK or null on Cancel. OK validation requires a
 * non-empty id not used by another entry, and editingContent tells a new entry apart from the one
 * being edited.
 */
package com.obmerex.ide.editor.externResource;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ResourcePropertyDialog extends Dialog {

	/**
	 * Set by the OK or Cancel listener before the shell is disposed and returned by open(); if the
	 * title-bar close button is used, it keeps its earlier value.
	 */
	Object result;

	private Shell shell;//editPanel的父容器

	private int mode;
	
	private String dataName = null;

	private XMLNode xmlContent;
	private XMLNode editingContent;
	private XMLNode externResourceNode;
	private Vector suportLanguage;
	ResourcePropertyPanel editPanel;

	public ResourcePropertyDialog(Shell parent, int style) {
		super(parent, style);

	}

	public ResourcePropertyDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	public void setXMLContent(XMLNode content) {
		xmlContent = content;
	}
	public void setExternResourceNode(XMLNode node){
		externResourceNode=node;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	public Object open() {

		Shell parent = getParent();

		shell = new Shell(parent, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.RESIZE
				| SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout());
		shell.setText("External resource propert");
		// The resource node must be passed before the content, because setXMLContent selects the
		// first supported language, which the resource node supplies.
		editPanel = new ResourcePropertyPanel(shell, SWT.NULL);
		editPanel.setExternResourceNode(externResourceNode);
		editPanel.setXMLContent(xmlContent);
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH);
		editPanel.setLayoutData(gridData);
		// 按钮面板
		Composite composite = new Composite(shell, SWT.NULL);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		composite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Button button = new Button(composite, SWT.NULL);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.widthHint = 80;
		button.setLayoutData(gridData);
		button.addSelectionListener(new OkDialogListener(this));
		button.setText("OK"); //$NON-NLS-1$ 

		button = new Button(composite, SWT.NULL);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridData.widthHint = 80;
		button.setLayoutData(gridData);
		button.addSelectionListener(new CancelDialogListener(this));
		button.setText("Cancel"); //$NON-NLS-1$ 

		// Gives a 600x250 dialog centred horizontally and a third of the way down; a 1920x1080
		// display gives x = 660 and y = 276.
		Rectangle rect = shell.getDisplay().getBounds();
		rect.x = (rect.width - 600) / 2;
		rect.y = (rect.height - 250) / 3;
		rect.width = 600;
		rect.height = 250;
		shell.setBounds(rect);

		// 打开对话框，并监听事件
		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return result;
	}


	/**
	 * 设置当前正在编辑的ResourceValue
	 * @param content
	 */
	public void setEditingXMLNode(XMLNode content){
		editingContent=content;
	}
	/**
	 * 设置所需支持的语言信息
	 * @param suportLanguage
	 */
	public void setSuportLanguage(Vector suportLanguage){
		this.suportLanguage=suportLanguage;
	}
	/**
	 * Called by OkDialogListener, this shows an error and returns false to keep the dialog open. A
	 * child with the same id counts as a duplicate unless it is the node being edited, so a new
	 * entry (editingContent null) may not reuse any id. On success, the id is written onto
	 * xmlContent.
	 */
	final boolean isOK(){
		String resourceId=editPanel.getResourceId();
		if(resourceId.length()==0){
			MessageDialog.openError(shell,"Error",Messages.getString("externalResource.properResourceId"));
			return false;
		}
		XMLNode aNode=externResourceNode.findChildNode(resourceId);
		if(aNode!=null&&editingContent==null){
			MessageDialog.openError(shell,"Error",Messages.getString("externalResource.duplicatedResourceId"));
			return false;
		}
		else if(aNode!=null&&editingContent!=null&&aNode!=editingContent){
			MessageDialog.openError(shell,"Error",Messages.getString("externalResource.duplicatedResourceId"));
			return false;
		}else
			xmlContent.setAttrValue("id",resourceId);
		return true;
	}

	public void dispose() {

		shell.dispose();
	}
}
