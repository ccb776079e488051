/*
 * Builds a wizard page that displays an editor-profile Element: its element name, label and
 * implementation class in text fields, the ids of its allowed children in a list, and its
 * attributes in a three-column table. createControl has to run before setElement, since setElement
 * writes into the widgets createControl creates. setElement fills the fields, then the list and
 * table, and shows the element's document as a page message; any exception stops filling at that
 * point and is only printed, so a null element leaves the placeholder texts.
 */
package com.obmerex.emp.ide.mvc.wizard;

import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementChild;

import java.util.Vector;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * To show the information(profile) of given element
 */
public class ShowElementProfilePage extends WizardPage {

	private Element element;

	private Text idText;
	private Text nameText;
	private Text classText;
	private List childList;
	private Table attributeTable;

	public ShowElementProfilePage(String pageName) {
		super(pageName);
	}

	public ShowElementProfilePage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite mainComp = new Composite(parent,SWT.NONE);
		// Two equal columns: the field block and the child list sit side by side over three rows,
		// then the attribute label and table each span both columns.
		mainComp.setLayout(new GridLayout(2, true));
		
		Composite leftComp = new Composite(mainComp, SWT.NONE);
		leftComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1,3));
		leftComp.setLayout(new GridLayout(2, false));
		
		Label idLabel = new Label(leftComp,SWT.NONE);
		idLabel.setLayoutData(new GridData());
		idLabel.setText("Id");
		idText = new Text(leftComp,SWT.BORDER);
		idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The initial texts repeat the labels and stay visible until setElement overwrites them.
		idText.setText("Id");
		
		Label nameLabel = new Label(leftComp,SWT.NONE);
		nameLabel.setLayoutData(new GridData());
		nameLabel.setText("name");
		nameText = new Text(leftComp,SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.setText("name");

		Label classLabel = new Label(leftComp,SWT.NONE);
		classLabel.setLayoutData(new GridData());
		classLabel.setText("class");
		classText = new Text(leftComp,SWT.BORDER);
		classText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1,1));
		classText.setText("class");

		childList = new List(mainComp,SWT.BORDER);
		childList.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1,3));
		
		Label attributeLabel = new Label(mainComp,SWT.NONE);
		attributeLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2,1));
		attributeLabel.setText("属性列表：");
		
		attributeTable = new Table(mainComp,SWT.BORDER);
		attributeTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2,3));
		attributeTable.setHeaderVisible(true);
		
		// Column order 0, 1, 2 matches the indexes addAttributeList writes: id, name, document.
		TableColumn idColumn = new TableColumn(attributeTable,SWT.NONE);
		idColumn.setWidth(100);
		idColumn.setText("属性Id");
		TableColumn nameColumn = new TableColumn(attributeTable,SWT.NONE);
		nameColumn.setWidth(200);
		nameColumn.setText("属性名称");
		TableColumn descColumn = new TableColumn(attributeTable,SWT.NONE);
		descColumn.setWidth(300);
		descColumn.setText("属性描述");
		
		this.setControl(mainComp);
	}

	public void setElement(Element element){
		this.element = element;
		try {
			this.idText.setText(element.getElementName());
			this.nameText.setText(element.getLabel());
			this.classText.setText(element.getImplClass());
			
			// Children are listed before attributes, so a failure while reading children skips the
			// attribute table and the page message too. Both helpers append, so a second call adds
			// to the rows already shown.
			this.addChildList(element.getAllowedChilds().getObjects());
			this.addAttributeList(element.getAttributes());
			
			// Shows the element's document in the page header as an information message.
			this.setMessage(element.getDocument(), IMessageProvider.INFORMATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addAttributeList(Vector attributes) {
		if (attributes == null) {
			return;
		}
		try {
			// A non-ElementAttribute entry throws ClassCastException, which is caught here; rows
			// added before it remain.
			for (int i = 0; i < attributes.size(); i++) {
				ElementAttribute attr = (ElementAttribute) attributes
						.elementAt(i);
				TableItem item = new TableItem(attributeTable,SWT.NONE);
				item.setText(0, attr.getAttrID());
				item.setText(1, attr.getAttrName());
				item.setText(2, attr.getDocument());
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	private void addChildList(Vector childs) {
		// A null vector leaves the list empty; each entry must be an ElementChild and contributes
		// its child element id.
		if (childs == null) {
			return;
		}
		try {
			for (int i = 0; i < childs.size(); i++) {
				ElementChild aChild = (ElementChild) childs.elementAt(i);
				this.childList.add(aChild.getChildElementId());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
