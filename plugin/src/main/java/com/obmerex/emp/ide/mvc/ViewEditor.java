/*
 * Opens a modal, resizable dialog that edits the XML node held by a Wrapper inside an
 * XMLEditorFramePanel, and blocks in its own SWT event loop until the dialog is disposed.
 * editObject gives the panel a clone of the element's editor profile and tries to refresh the
 * element for its implementation class. When the wrapper has an owner, it also copies the owner's
 * data settings into the panel. While the dialog is open, this object listens for content changes
 * on the node and raises a changed flag. The OK button makes editObject return the edited wrapper,
 * and Cancel makes it return null.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editor.visualmvc.Messages;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.refactor.IDEClassRefactor;
import com.obmerex.ide.refactor.editor.XMLEditorFramePanel;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 负责以对象编辑形式打开JSPView
 */
public class ViewEditor implements ObjectEditor,ContentChangedListener{

	/**
	 * Value that editObject returns. The OK handler sets it to editWrapper and the Cancel handler
	 * sets it to null; closing the dialog any other way leaves it as it was.
	 */
	Object result = null;

	/**
	 * Wrapper under edit. It is stored in editObject before the dialog opens so that the OK
	 * handler can hand it back as the result.
	 */
	Wrapper editWrapper;

	/**
	 * 初始化ViewEditor
	 */
	public ViewEditor(){
		super();
	}

	/**
	 * 编辑wrapper对象
	 * @see com.obmerex.ide.editor.objectEditor.ObjectEditor#editObject(com.obmerex.ide.editor.Wrapper, org.eclipse.swt.widgets.Shell, String)
	 */
	public Object editObject(Wrapper wrapper, Shell shell, String description){
		// Being application-modal and a child of the caller's shell, the dialog takes input away
		// from the other windows until it is disposed.
		final Shell dialog = new Shell(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);

		GridLayout dialogLayout = new GridLayout();
		dialog.setLayout(dialogLayout);
		if (description != null){
			dialog.setText(description);
		}
		// The panel receives a clone of the element's profile rather than the instance the element
		// holds.
		EditorProfile editProfile = (EditorProfile) wrapper.getElement().
			getEditorProfile().clone();
		IProject project = editProfile.getProject();
		Element ele = wrapper.getElement();
		try{
			// A non-empty class attribute on the wrapper takes priority; a null or empty one falls
			// back to the element's own implementation class. If updating throws, ele stays the
			// wrapper's original element.
			String implClass = wrapper.getAttrValue("class");
			if (implClass == null || implClass.length() == 0){
				implClass = ele.getImplClass();
			}
			ele = IDEClassRefactor.updateElementWithChild(project, ele,
				implClass, editProfile);
		}catch (Exception ex){
		}
		WrapperOwner ord = null;
		if (wrapper.getWrapperOwner() != null){
			ord = wrapper.getWrapperOwner();
		}
		if (wrapper.getWrapperOwner() != null){
			ord = wrapper.getWrapperOwner();
		}
		Composite editCom = new Composite(dialog, SWT.NONE);
		editCom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		editCom.setLayout(new FillLayout());
		XMLEditorFramePanel xmlEditorPanel = new XMLEditorFramePanel(editCom,
			SWT.NONE);
		xmlEditorPanel.setEditorProfile(editProfile);
		xmlEditorPanel.setElement(ele);
		// The wrapped object must be an XMLNode; any other type fails here with a
		// ClassCastException.
		xmlEditorPanel.setXMLContent((XMLNode) wrapper.getWrappedObject());
		//所有性质有关的代码均设置
		if (wrapper.getWrapperOwner() != null){
			WrapperOwner wo = wrapper.getWrapperOwner();
			xmlEditorPanel.setDataEditorProfile(wo.getDataEditorProfile());
			xmlEditorPanel.setDataDictionary(wo.getDataDictionary());
			xmlEditorPanel.setCommonServiceNode(wo.getCommonServiceNode());
			xmlEditorPanel.setSelfDefineNode(wo.getSelfDefineNode());
			xmlEditorPanel.setChannelSettings(wo.getChannelSettings());
		}

		Composite comOk = new Composite(dialog, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Two equal-width columns place OK and Cancel side by side.
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 2;
		comOk.setLayout(layout);
		Button okBtn = new Button(comOk, SWT.NONE);
		// Disposing the dialog ends the event loop at the bottom of editObject, which then returns
		// result set to the edited wrapper.
		okBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				try{
					dialog.dispose();
					dialog.dispose();
					result = editWrapper;
				}catch (Throwable ex){
					ex.printStackTrace();
				}
			}
		});
		GridData ok_gd = new GridData();
		ok_gd.horizontalAlignment = SWT.END;
		ok_gd.widthHint = 120;
		okBtn.setText(Messages.getString("XMLObjectEditor.OK_1"));
		okBtn.setLayoutData(ok_gd);

		Button cancelBtn = new Button(comOk, SWT.NONE);
		// Cancel also ends the loop by disposing the dialog, and makes editObject return null.
		cancelBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				try{
					dialog.dispose();
					result = null;
				}catch (Throwable ex){
					ex.printStackTrace();
				}
			}

		});
		cancelBtn.setText(Messages.getString("XMLObjectEditor.Cancel_2"));
		GridData cancel_gd = new GridData();
		cancel_gd.horizontalAlignment = SWT.END;
		cancel_gd.widthHint = 120;
		cancelBtn.setLayoutData(cancel_gd);

		// The dialog is a fixed 680x400, centered horizontally and placed a third of the spare
		// height down. For example, on a 1920x1080 display x=(1920-680)/2=620 and
		// y=(1080-400)/3=226.
		Rectangle bounds = shell.getDisplay().getBounds();
		bounds.x = (bounds.width - 680) / 2;
		bounds.y = (bounds.height - 400) / 3;
		bounds.width = 680;
		bounds.height = 400;
		dialog.setBounds(bounds);

		// This must be assigned before open, because the OK handler reads it.
		editWrapper = wrapper;
		XMLNode node = (XMLNode) wrapper.getWrappedObject();

		// The listener is added just before the dialog opens and removed once the loop ends, so
		// contentChanged fires only during this edit.
		node.addContentChangedListener(this, null, 0);
		dialog.open();
		Display display = shell.getDisplay();
		// This nested event loop is what makes editObject synchronous: it keeps dispatching UI
		// events until OK, Cancel or the window close disposes the dialog.
		while (!dialog.isDisposed()){
			if (!display.readAndDispatch()){
				display.sleep();
			}
		}
		node.removeContentChangedListener(this);
		return result;
	}

	/**
	 * Set by contentChanged and never reset in this class, so once true it stays true for later
	 * edits on the same instance.
	 */
	private boolean changed = false;

	public boolean isChanged(){
		return changed;
	}

	public void contentChanged(ContentChangedEvent event){
		changed = true;
	}
}
