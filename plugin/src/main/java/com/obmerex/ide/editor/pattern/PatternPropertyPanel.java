/*
 * Builds a two-pane picker for a pattern ID, with a tree of pattern types on the left and a table
 * of that type's pattern definitions on the right. setEditingWrapper takes the pattern XML node
 * and the editor profile from the wrapper's owner frame, then fills the tree from the profile's
 * "Patterns" element. Selecting a tree item reloads the table with the XML children whose node
 * name matches that element's name. Selecting a row records its ID as the value. setValue seeds
 * that ID and getValue returns the latest one.
 */
package com.obmerex.ide.editor.pattern;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualJsp.VisualJSPFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;

import java.io.InputStream;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class PatternPropertyPanel extends Composite {
	private Table patternDefineTable;
	private Tree  patternTypeTree;
	/**
	 * Its direct children are the pattern definitions. The tree is filled only when this node and
	 * patternProfile are both found, so tree selections happen only after this is set.
	 */
	private XMLNode  patternNode;

	private EditorProfile patternProfile;

	/**
	 * Seeded by setValue, replaced by the ID column of a selected row, and returned by getValue.
	 */
	private String selectedPatternID;

	//common resource
	private static Image folderImage;

	public PatternPropertyPanel(Composite parent, int style) {
		super(parent, style);
		FillLayout fillLayout = new FillLayout();
		this.setLayout(fillLayout);

		SashForm sashForm = new SashForm(this, SWT.NONE);

		Composite composite = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("PatternPropertyPanel.Pattern_Classify_1")); //$NON-NLS-1$

		patternTypeTree = new Tree(composite, SWT.BORDER);
		patternTypeTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivatePatternType();
			}
		});
		GridData gd_tree_1 = new GridData(GridData.FILL_BOTH);
		patternTypeTree.setLayoutData(gd_tree_1);

		Composite composite_1 = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		composite_1.setLayout(gridLayout_1);

		Label label_1 = new Label(composite_1, SWT.NONE);
		label_1.setText(Messages.getString("PatternPropertyPanel.Pattern_Define_2")); //$NON-NLS-1$

		patternDefineTable = new Table(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		patternDefineTable.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					setActivatePattern();
				}
			});
		GridData gd_table_1 = new GridData(GridData.FILL_BOTH);
		patternDefineTable.setLayoutData(gd_table_1);
		patternDefineTable.setLinesVisible(true);
		patternDefineTable.setHeaderVisible(true);

		// Column order matches loadPatternDefineInfo: 0 is the id, 1 is focusOutTextFormat and 2
		// is inputShowMessage.
		TableColumn tableColumn = new TableColumn(patternDefineTable, SWT.NONE);
		tableColumn.setWidth(129);
		tableColumn.setText(Messages.getString("PatternPropertyPanel.PatternID_3")); //$NON-NLS-1$

		TableColumn tableColumn_1 = new TableColumn(patternDefineTable, SWT.NONE);
		tableColumn_1.setWidth(131);
		tableColumn_1.setText(Messages.getString("PatternPropertyPanel.pattern_4")); //$NON-NLS-1$

		TableColumn tableColumn_2 = new TableColumn(patternDefineTable, SWT.NONE);
		tableColumn_2.setWidth(254);
		tableColumn_2.setText(Messages.getString("PatternPropertyPanel.Document_5")); //$NON-NLS-1$
		// The tree pane gets one quarter of the width and the table pane three quarters.
		sashForm.setWeights(new int[] {1, 3});

		//folder
		try {
			ImageData imageData;
			// cachedClass is static, so the lookup by name runs once and is reused by later
			// panels. A failed lookup becomes a NoClassDefFoundError, which is an Error, so the
			// catch below does not stop it leaving the constructor.
			Class cl = cachedClass;
			if (cl == null) {
			    try {
			        cl = cachedClass = Class.forName("com.obmerex.ide.editor.pattern.PatternPropertyPanel");
			    } catch (ClassNotFoundException e) {
			        throw new NoClassDefFoundError(e.getMessage());
			    }
			}
			// If the icon is missing or unreadable, the exception is swallowed below and the panel
			// is still built. folderImage is shared by all panels and is created only once.
			if (folderImage == null || folderImage.isDisposed()) {
				// The leading slash resolves the path from the classpath root, not from this
				// package.
				InputStream in = cl.getResourceAsStream("/images/openFolder.gif");
				try {
					imageData = new ImageData(in);
				} finally {
					if (in != null) in.close();
				}
				// Passing the transparency mask keeps the GIF's transparent pixels undrawn.
				ImageData bitmask = imageData.getTransparencyMask();
				folderImage = new Image(null,imageData,bitmask);
			}
		} catch (Exception e) {
		}
		setSize(700,450);
	}

	/**
	 * Only the two known owner types supply the node and profile. For any other owner both fields
	 * keep their earlier values, initially null, and the method returns before touching the tree.
	 * Tree items are appended to any already present.
	 */
	public void setEditingWrapper(Wrapper wrapper) {
		XMLNode node = null;

		if(wrapper.getWrapperOwner() instanceof com.obmerex.ide.visualeditor.VisualEditorFramePanel) {
			VisualEditorFramePanel vp = (VisualEditorFramePanel)wrapper.getWrapperOwner();
			patternNode = vp.getPatternNode();
			this.patternProfile = vp.getPatternProfile();
		} else
		if(wrapper.getWrapperOwner() instanceof VisualJSPFramePanel) {
			VisualJSPFramePanel vp = (VisualJSPFramePanel)wrapper.getWrapperOwner();
			patternNode = vp.getPatternNode();
			this.patternProfile = vp.getPatternProfile();
		}

		if(patternProfile == null) {
			return;
		}
		if(patternNode == null) {
			return;
		}

		// "Patterns" lists child ids only. Each id is resolved to its full Element so that the
		// tree item can carry its label, its image and the element itself.
		Element patterns = patternProfile.getElement("Patterns");
		if(patterns == null) {
			return;
		}

		Vector childElements = patterns.getChilds();
		if(childElements == null) {
			return;
		}
		for(int i = 0; i < childElements.size();i++) {
			ElementChild eChild = (ElementChild)childElements.elementAt(i);
			Element element = patternProfile.getElement(eChild.getChildElementId());
			TreeItem item = new TreeItem(patternTypeTree,SWT.NONE);
			item.setText(element.getLabel());
			item.setImage(element.getImage());
			// setActivatePatternType reads this data back to learn which node name to filter on.
			item.setData(element);
		}
	}

	/**
	 * The table is cleared first, so it shows only the chosen type. For example, children named A,
	 * B, A with type A give two rows. A missing optional attribute leaves its cell empty.
	 */
	private void loadPatternDefineInfo(String type) {
		patternDefineTable.removeAll();
		Vector childs = patternNode.getChilds();
		XMLNode node;
		for(int i = 0 ; i <childs.size(); i++) {
			node = (XMLNode)childs.elementAt(i);
			if(node.getNodeName().equals(type)) {
				TableItem item = new TableItem(patternDefineTable,SWT.NONE);
				item.setText(node.getAttrValue("id"));
				if(node.getAttrValue("focusOutTextFormat") != null)
					item.setText(1,node.getAttrValue("focusOutTextFormat"));
				if(node.getAttrValue("inputShowMessage") != null)
					item.setText(2,node.getAttrValue("inputShowMessage"));
			}
		}
	}

	final void setActivatePatternType() {
		TreeItem[] items = patternTypeTree.getSelection();
		// An empty selection is ignored, so the table keeps its rows.
		if(items.length != 1) return;

		Element element = (Element) items[0].getData();
		loadPatternDefineInfo(element.getElementName());
	}

	final void setActivatePattern() {
		TableItem[] items = patternDefineTable.getSelection();
		if(items.length != 1) return;
		// getText() with no index returns column 0, which holds the id attribute.
		selectedPatternID = items[0].getText();
	}

	static Class cachedClass;
	
	/**
	 * A null value leaves the current ID as it is. Any other object is stored through toString.
	 */
	public void setValue(Object value) {
		if(value != null)
			selectedPatternID = value.toString();
	}

	public Object getValue() {
		return selectedPatternID;
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * The empty override turns off SWT's check that blocks subclassing of widget classes.
	 */
	protected void checkSubclass() {
	}
}
