/*
 * Edits an OpDataValidator node's inner flow in a modal dialog that holds a nested
 * VisualFlowFramePanel. Before the dialog opens, the node is moved to (10,10) and sized to its
 * saved subdiagram size, which defaults to 300×250. The panel gets a reduced editor profile and
 * the shared data of the outer panel. editObject then runs its own event loop until the dialog is
 * disposed. Afterwards it puts back the node's position and size, stores the edited size, and
 * returns the wrapper on OK or null otherwise.
 */
package com.obmerex.ide.editor.dataValidator;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editor.visualflow.VisualFlowFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DataValidateOpStepEditor  implements ObjectEditor, ContentChangedListener {
	/**
	 * Set only by the button handlers, so it stays null when the dialog is closed from its title
	 * bar.
	 */
	Object result = null;
	Wrapper editWrapper;
	/**
	 * Only contentChanged sets this; nothing here clears it, so it stays true across later calls.
	 */
	private boolean changed = false;
	public Object editObject(Wrapper wrapper, Shell shell, String title) {
		editWrapper = wrapper;
		XMLNode node = (XMLNode) wrapper.getWrappedObject();
		final Shell dialogShell = new Shell(shell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		GridLayout gridLayout = new GridLayout();
		dialogShell.setLayout(gridLayout);
		if (title != null)
			dialogShell.setText(title);
		
		final VisualFlowFramePanel visualFlowFramePanel = new VisualFlowFramePanel(dialogShell, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);

		visualFlowFramePanel.setLayoutData(gridData);
		visualFlowFramePanel.setExternResource(wrapper.getWrapperOwner().getExternResource());

		//保存原有的位置信息
		String x0 = node.getAttrValue("x");
		String y0 = node.getAttrValue("y");
		String width0 = node.getAttrValue("width");
		String height0= node.getAttrValue("height");
		// sWidth and sHeight keep the inner diagram size between openings.
		String sWidth = node.getAttrValue("sWidth");
		String sHeight= node.getAttrValue("sHeight");
		if(sWidth==null) sWidth = "300";
		if(sHeight==null) sHeight = "250";
		// 对节点显示位置进行初始化
		node.setAttrValue("x", "10");
		node.setAttrValue("y", "10");
		// The node becomes the frame of the nested diagram. Its original x, y, width and height
		// are saved first and put back after the loop.
		node.setAttrValue("width", sWidth);
		node.setAttrValue("height", sHeight);
		 
		
		try {
			EditorProfile actionProfile = wrapper.getElement().getEditorProfile();
			// One catalog, hidden from the tool panel, holds a clone of OpDataValidator drawn as
			// ActionElementWrapper plus transition. A "validator" catalog holds validator and
			// validateEnd.
			EditorProfile profile = new EditorProfile();
			profile.setRootElementName("OpDataValidator");
			ElementCatalog actionCatalog = new ElementCatalog();
			actionCatalog.setCatalogName("catalog1");
			actionCatalog.setShowInToolPanel(false);
			Element element = actionProfile.getElement("OpDataValidator");
			// The wrapper class is changed on the clone, not on the action profile's own element.
			element = (Element) element.clone();
			element.setWrapperClassType("com.obmerex.ide.editor.visualflow.ActionElementWrapper");
			actionCatalog.addElement(element);
			actionCatalog.addElement(actionProfile.getElement("transition"));
			profile.addElementCatalog(actionCatalog);
			
			ElementCatalog validatorCatalog = new ElementCatalog();
			validatorCatalog.setCatalogName("validator");
			validatorCatalog.setLabel("validator");
			profile.addElementCatalog(validatorCatalog);
			Element validatorElement = actionProfile.getElement("validator");
			// These two elements are not cloned, so setVisable(true) applies to the objects held
			// by the action profile.
			validatorElement.setVisable(true);
			validatorCatalog.addElement(validatorElement);
		
			Element validateEndElement = actionProfile.getElement("validateEnd");
			validateEndElement.setVisable(true);
			validatorCatalog.addElement(validateEndElement);
			visualFlowFramePanel.setEditorProfile(profile);
			
			
		} catch (Exception e) {
			// If building the profile fails, the trace is printed and the panel goes on without
			// setEditorProfile.
			e.printStackTrace();
		}
		if (wrapper.getWrapperOwner() != null) {
			// The owner is cast to VisualFlowFramePanel so the nested panel can share its
			// dictionary, profiles and function definitions.
			VisualFlowFramePanel wo = (VisualFlowFramePanel) wrapper.getWrapperOwner();
			visualFlowFramePanel.setDataEditorProfile(wo.getDataEditorProfile());
			visualFlowFramePanel.setDataDictionary(wo.getDataDictionary());
			visualFlowFramePanel.setCommonServiceNode(wo.getCommonServiceNode());
			visualFlowFramePanel.setSelfDefineNode(wo.getSelfDefineNode());
			visualFlowFramePanel.setCommonServiceNode(wo.getCommonServiceNode());
			visualFlowFramePanel.setFunctionProfile(wo.getFunctionProfile());
			visualFlowFramePanel.setFunctionNode(wo.getFunctionNode());
		}
		
		try {
			// The nested panel edits the wrapped node itself, not a separate copy made here.
			visualFlowFramePanel.setXMLContent((XMLNode) wrapper.getWrappedObject());
		} catch (Exception e1) {

		}
		
		
		
		
		// The listener is attached only while the dialog is open and removed once the loop ends.
		node.addContentChangedListener(this, null, 0);
		Composite composite = new Composite(dialogShell, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);

		composite.setLayoutData(gridData);
		gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Button okButton = new Button(composite, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The result is set within the same handler, so it is already set when the loop
				// sees the disposed shell.
				dialogShell.dispose();
				result = editWrapper;
			}
		});
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.widthHint = 120;
		okButton.setText("OK");
		okButton.setLayoutData(gridData);

		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialogShell.dispose();
				result = null;
			}
		});
		cancelButton.setText("Cancel");
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		gridData.widthHint = 120;
		cancelButton.setLayoutData(gridData);
		
		Rectangle rect = shell.getDisplay().getBounds();
		// Centres 680 px across and sets the top at one third of the spare height: on 1920×1080,
		// x=620 and y=226.
		rect.x = (rect.width - 680) / 2;
		rect.y = (rect.height - 400) / 3;
		rect.width = 680;
		rect.height = 400;
		dialogShell.setBounds(rect);
		
		dialogShell.open();

		Display display = shell.getDisplay();
		// This local event loop makes editObject block until OK, Cancel or close disposes the
		// dialog.
		while (!dialogShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	
		
		node.removeContentChangedListener(this);
//		获取size
		sWidth = node.getAttrValue("width");
		// The size is read after editing, so a resize made in the nested panel is kept as
		// sWidth/sHeight.
		sHeight= node.getAttrValue("height");
		//还原节点显示位置
		node.setAttrValue("x", x0);
		node.setAttrValue("y", y0);
		node.setAttrValue("width",width0);
		node.setAttrValue("height", height0);
		
		// 记录子图的size信息
		node.setAttrValue("sWidth", sWidth);
		node.setAttrValue("sHeight", sHeight);

		return result;
	}

	public boolean isChanged() {
		return changed;
	}

	public void contentChanged(ContentChangedEvent event) {
		changed = true;

	}
	

	

}
