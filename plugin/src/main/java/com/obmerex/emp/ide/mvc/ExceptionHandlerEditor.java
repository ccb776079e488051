/*
 * Opens a modal shell holding an ExceptionHandlerPanel for the wrapped XML node and blocks in its
 * own event loop until the shell is disposed. While it is open, a content listener on the node
 * sets the changed flag. It returns the same node object, so edits are made in place.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExceptionHandlerEditor implements ObjectEditor,
		ContentChangedListener {
	Object result = null;

	Wrapper editWrapper;
	
	/**
	 * Once set, it is not cleared by later editObject calls on the same instance.
	 */
	private boolean changed=false;

	public Object editObject(Wrapper element, Shell shell, String message) {
		editWrapper = element;
		XMLNode node = (XMLNode) element.getWrappedObject();
		Shell editShell = new Shell(shell, SWT.TITLE | SWT.BORDER
				| SWT.RESIZE | SWT.CLOSE | SWT.APPLICATION_MODAL);
		editShell.setLayout(new FillLayout());
		if (message != null) {
			editShell.setText(message);
		}

		try {
			ExceptionHandlerPanel modelPanel = new ExceptionHandlerPanel(
					editShell, SWT.NULL, node);

			modelPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
			// 添加XML内容改变事件监听
			node.addContentChangedListener(this, null, SWT.NULL);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Rectangle rect = shell.getDisplay().getBounds();
		// Centers horizontally and places the window a third of the way down, e.g. a 1920x1080
		// display gives x = (1920-680)/2 = 620 and y = (1080-400)/3 = 226.
		rect.x = (rect.width - 680) / 2;
		rect.y = (rect.height - 400) / 3;
		rect.width = 680;
		rect.height = 400;
		editShell.setBounds(rect);
		editShell.open();

		Display display = shell.getDisplay();
		// Pumps events until the user closes the shell, which makes editObject return only after
		// editing ends.
		while (!editShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Detaching keeps later changes to the node from marking this editor as changed.
		node.removeContentChangedListener(this);
		return node;
	}

	public boolean isChanged() {
		return changed;
	}

	public void contentChanged(ContentChangedEvent event) {
		changed = true;
	}

}
