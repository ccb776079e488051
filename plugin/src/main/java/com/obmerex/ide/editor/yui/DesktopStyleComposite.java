/*
 * Shows a fixed list of option names as a flat checkbox list and exchanges the checked set as a
 * semicolon-separated string. setValue splits the string, resets the tree, loads the options and
 * checks each named one. getValue joins the checked options back together.
 */
package com.obmerex.ide.editor.yui;

import java.util.Vector;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class DesktopStyleComposite extends Composite {
	private Tree tree;
	CheckboxTreeViewer checkboxTreeViewer = null;
	/**
	 * The options shown in the list; the content provider hands them out only for the input
	 * "select".
	 */
	String[] selects = null;

	public DesktopStyleComposite(Composite parent, int style,String[] content) {
		super(parent, style);
		selects = content;
		this.setLayout(new FillLayout());
		checkboxTreeViewer = new CheckboxTreeViewer(this, SWT.BORDER);
		
		tree = checkboxTreeViewer.getTree();
		
		checkboxTreeViewer.setContentProvider(new ITreeContentProvider(){
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

			public Object[] getElements(Object inputElement) {
				if ("select".equals(inputElement)){
					return selects;
				}
				return null;
			}

			public Object[] getChildren(Object parentElement) {
				return null;
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return false;
			}
			
		});

	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setValue(String value) {
		String[] jss = getArrayFromStr(value);
		tree.removeAll();
		try {
			// The input must be set before checking items, because setChecked only marks elements
			// the viewer already shows.
			checkboxTreeViewer.setInput("select");
			for (int i = 0; i < jss.length; i++) {
				checkboxTreeViewer.setChecked(jss[i], true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits on every ";", so "menu;panel" gives ["menu","panel"] and "menu;" gives ["menu",""];
	 * null or empty input gives null.
	 */
	private String[] getArrayFromStr(String str) {
		if (str == null)
			return null;
		if (str.length() == 0)
			return null;
		Vector temp = new Vector();
		while (str.indexOf(";") != -1) {
			String value = str.substring(0, str.indexOf(";"));
			temp.add(value);
			str = str.substring(str.indexOf(";") + 1);
		}
		temp.add(str);
		String[] result = new String[temp.size()];
		for (int i = 0; i < temp.size(); i++) {
			result[i] = (String) temp.elementAt(i);
		}
		return result;
	}

	public String getValue() {
		Object[] objs = checkboxTreeViewer.getCheckedElements();
		String result = "";
		for (int i = 0; i < objs.length; i++){
			// Every checked item is followed by ";", for example "menu;panel;"; with nothing
			// checked the result is "".
			result = result + (String) objs[i] + ";";
		}
		return result;
	}
}
