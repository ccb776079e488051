/*
 * Wizard page that lists the ids of the operation children of one XML file and completes once the
 * user picks one. setRoot loads the file and fills the list. It may run before createControl: the
 * file is kept, and createControl repeats setRoot once the list exists. getResult returns the
 * first selected id.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * 选择操作的向导页面</BR>
 * Title : SelectOpWizardPage.java</BR>
 */
public class SelectOpWizardPage extends WizardPage {

	private List list = null;

	/**
	 * Last id read by getResult, kept when a later read finds no selection.
	 */
	private String result = null;

	private IFile file = null;

	/**
	 * Create the wizard.
	 * 
	 * @param pageName
	 */
	public SelectOpWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Create the wizard.
	 */
	public SelectOpWizardPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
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
		this.setPageComplete(false);
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new FillLayout());
		list = new List(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		list.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Any selection event marks the page complete; only a failing setRoot makes it
				// incomplete again.
				if (list.getSelection() != null) {
					setPageComplete(true);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		// Replays a root that was set before the list existed.
		if (file != null) {
			this.setRoot(file);
		}
	}

	/**
	 * Load XML Content from a xml file.
	 * 
	 * @param file
	 *            the absolute path of xml file.
	 * @return if success return a correct content, otherwise return null.
	 */
	public XMLNode loadXMLContent(String file) {
		// Loads the XML at the given absolute path; any exception gives null.
		XMLLoader xmlLoader = new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		if (xmlLoader == null) {
			xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		}
		try {
			XMLNode node = (XMLNode) xmlLoader.loadXMLFile(file);
			return node;
		} catch (Exception e) {
			return null;
		}
	}

	public String getResult() {

		try {
			String[] str = list.getSelection();
			result = str[0];
		} catch (Exception e) {

		}
		return result;
	}

	// 设置选择向导页的内容
	public void setRoot(Object obj) {
		try {
			// The file is stored before anything can fail, so createControl can retry it later.
			file = (IFile) obj;
			String srcFilePath = file.getLocation().toOSString();
			XMLNode xmlNode = loadXMLContent(srcFilePath);
			int s = xmlNode.getChilds().size();
			Vector e = new Vector();
			for (int i = 0; i < s; i++) {
				XMLNode child = (XMLNode) xmlNode.getChilds().elementAt(i);
				// The name match is case-sensitive, and ids are kept in document order.
				if (!"operation".equals(child.getNodeName()))
					continue;
				e.add(child.getAttrValue("id"));
			}
			String[] elem = new String[e.size()];
			for (int i = 0; i < e.size(); i++) {
				elem[i] = (String) e.elementAt(i);
			}
			list.setItems(elem);
		} catch (Exception e) {
			// On failure, such as a file that does not load or a list not yet created, the list is
			// emptied if it exists and the page becomes incomplete.
			if (list != null) {
				list.removeAll();
				setPageComplete(false);
			}
		}
	}
}
