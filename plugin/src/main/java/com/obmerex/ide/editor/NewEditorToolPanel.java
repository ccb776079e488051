/*
 * Shows an editor profile's catalogs as a two-level tree and turns a click on an element leaf into
 * an insert request on the attached editor. setEditorProfile rebuilds the tree and stores each
 * Element as its leaf item's data. setActiveItem runs from the tree's selection listener and reads
 * that data back. setEditor may be called at any time; until it is, selections do nothing.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class NewEditorToolPanel extends Composite {
	private Tree tree;

	private Editor editor;
	private Image folderImage;
	
	public NewEditorToolPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		tree = new Tree(this, SWT.BORDER);
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActiveItem();
			}
		});
		
		try {
			// The folder icon is loaded through EditorToolItem's class resources; if loading fails
			// the stack trace is printed, folderImage stays null and catalog nodes are shown
			// without an icon.
			ImageData imageData = new ImageData(EditorToolItem.class.getResourceAsStream("/images/folder.png"));
			ImageData maskData = imageData.getTransparencyMask();
			folderImage = new Image(null, imageData, maskData);			
		} catch(Exception ex) {
			ex.printStackTrace();
		}		
	}

	public void setEditor(Editor editor) {
		this.editor = editor;
	}

	final void setActiveItem() {
		// Any action in progress is cancelled on every selection change, even when the new
		// selection turns out not to be an element.
		if (editor != null)
			editor.cancelCurrentAction();

		TreeItem[] items = tree.getSelection();
		if (items.length != 1)
			return;

		// Catalog nodes carry no data, so selecting one only cancels the current action.
		if (items[0].getData() == null)
			return;

		Element element = (Element) items[0].getData();
		if (editor != null)
			editor.doInsert(element);
	}

	public void setEditorProfile(EditorProfile profile) {
		Vector v = profile.getCagalogs();
		
		tree.removeAll();
		for (int i = 0; i < v.size(); i ++) {
			ElementCatalog catalog = (ElementCatalog)v.elementAt(i);
			// A catalog flagged as hidden gets no node, and none of its elements are listed.
			if (!catalog.getShowInToolPanel()) continue;
			
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setText(catalog.getLabel());
			if (folderImage!= null) item.setImage(folderImage);
			
			Vector elements = catalog.getElements();
			for (int j = 0; j < elements.size(); j ++) {
				Element element = (Element)elements.elementAt(j);
				TreeItem elItem = new TreeItem(item, SWT.NONE);
				elItem.setText(element.getLabel());
				if (element.getImage() != null)
					elItem.setImage(element.getImage());
				elItem.setData(element);
			}
		}
	}

	public void reset() {
	}
	
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}
}
