/*
 * Lets the user pick one linking field pair between a master model node and a related ("servant")
 * model node. Two tables list each node's Field children with an icon, id and cnname. Selecting a
 * row copies its id into the text box above that table and into fromField or toField, which the
 * getters return. The servant node is supplied after construction through setServantModel.
 * setFromToField preloads both ids into the fields and text boxes without selecting any rows.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.swtdesigner.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class RefFieldSelectComp extends Composite {
	
	/**
	 * Column 0 shows only an icon, column 1 the id and column 2 the cnname.
	 */
	class TableLabelProvider implements ITableLabelProvider{

		public Image getColumnImage(Object element, int columnIndex) {
			if(element instanceof XMLNode && columnIndex == 0){
				XMLNode node = (XMLNode)element;
				// isPK is checked before canBeNull, so a primary-key field that is also not-null
				// gets the key icon. A field with neither flag gets the plain field icon.
				if("true".equals(node.getAttrValue("isPK"))){
					return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(), "icons/tablemodel/pk.png"); //$NON-NLS-1$
				}else if("false".equals(node.getAttrValue("canBeNull"))){
					return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(), "icons/tablemodel/notnull.png"); //$NON-NLS-1$
				}
				return ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(), "icons/tablemodel/field.png"); //$NON-NLS-1$
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof XMLNode){
				XMLNode node = (XMLNode)element;
				if(columnIndex == 1) return node.getAttrValue("id");
				else if(columnIndex == 2) return node.getAttrValue("cnname");
			}
			// Columns other than 1 and 2, and elements that are not XMLNode, get empty text.
			return "";
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void addListener(ILabelProviderListener listener) {}

		public void dispose() {}

		public void removeListener(ILabelProviderListener listener) {}
		
	}
	
	class TableContentProvider implements IStructuredContentProvider{

		/**
		 * Collects only the "Field" children, in document order. Any input that is not an XMLNode,
		 * such as a null servant node, yields null.
		 */
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof XMLNode){
				XMLNode modelNode = (XMLNode)inputElement;
				List fields = new ArrayList();
				for(int i=0;i<modelNode.getChilds().size();i++){
					XMLNode fieldNode = (XMLNode)modelNode.getChilds().elementAt(i);
					if("Field".equals(fieldNode.getNodeName())){
						fields.add(fieldNode);
					}
				}
				return fields.toArray();
			}
			return null;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
	}

	/**
	 * Fixed at construction; it fills the left table and the left label.
	 */
	private XMLNode masterNode = null;
	/**
	 * Null until setServantModel is called, so the right table starts empty.
	 */
	private XMLNode servantNode = null;
	
	/**
	 * Id last selected in the master table or set through setFromToField; it stays null until
	 * then.
	 */
	private String fromField = null;
	private String toField = null;
	private org.eclipse.swt.widgets.Text refToText;
	private org.eclipse.swt.widgets.Text refFromText;
	private Table servantTable;
	private Table masterTable;
	private TableViewer servantTableViewer;
	private Label label_3 = null;
	
	/**
	 * Create the composite.
	 * @param mModel
	 * @param parent
	 * @param style
	 */
	public RefFieldSelectComp(XMLNode mModel,Composite parent, int style) {
		super(parent, style);
		this.masterNode = mModel;
		setLayout(new GridLayout(3, false));
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		
		Label label_1 = new Label(composite, SWT.NONE);
		// The master node must be non-null, because its id is read here for the label.
		String masterId = this.masterNode.getAttrValue("id");
		label_1.setText("主表["+masterId+"]："); //$NON-NLS-1$
		
		refFromText = new org.eclipse.swt.widgets.Text(composite, SWT.BORDER);
		final GridData gd_refFromText = new GridData(SWT.FILL, SWT.CENTER, false, false);
		refFromText.setLayoutData(gd_refFromText);
		
		final TableViewer masterTableViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER);
		masterTable = masterTableViewer.getTable();
		masterTable.setLinesVisible(true);
		masterTable.setHeaderVisible(true);
		masterTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The first, untitled 20-pixel column holds only the icon from TableLabelProvider.
		TableColumn newColumnTableColumn = new TableColumn(masterTable, SWT.NONE);
		newColumnTableColumn.setWidth(20);
		TableColumn newColumnTableColumn_1 = new TableColumn(masterTable, SWT.NONE);
		newColumnTableColumn_1.setWidth(100);
		newColumnTableColumn_1.setText("字段Id"); //$NON-NLS-1$
		TableColumn newColumnTableColumn_2 = new TableColumn(masterTable, SWT.NONE);
		newColumnTableColumn_2.setWidth(100);
		newColumnTableColumn_2.setText("中文名称"); //$NON-NLS-1$
		
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		label.setText("<=>"); //$NON-NLS-1$
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite_1.setLayout(new GridLayout(2, false));
		
		label_3 = new Label(composite_1, SWT.NONE);
		label_3.setText("关联表："); //$NON-NLS-1$
		
		refToText = new org.eclipse.swt.widgets.Text(composite_1, SWT.BORDER);
		final GridData gd_refToText = new GridData(SWT.FILL, SWT.CENTER, false, false);
		refToText.setLayoutData(gd_refToText);
		
		servantTableViewer = new TableViewer(composite_1, SWT.FULL_SELECTION | SWT.BORDER);
		servantTable = servantTableViewer.getTable();
		servantTable.setLinesVisible(true);
		servantTable.setHeaderVisible(true);
		servantTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		TableColumn newColumnTableColumn_3 = new TableColumn(servantTable, SWT.NONE);
		newColumnTableColumn_3.setWidth(20);
		TableColumn newColumnTableColumn_4 = new TableColumn(servantTable, SWT.NONE);
		newColumnTableColumn_4.setWidth(100);
		newColumnTableColumn_4.setText("字段Id"); //$NON-NLS-1$
		TableColumn newColumnTableColumn_5 = new TableColumn(servantTable, SWT.NONE);
		newColumnTableColumn_5.setWidth(100);
		newColumnTableColumn_5.setText("中文名称"); //$NON-NLS-1$
		
		//设置Table
		masterTableViewer.setLabelProvider(new TableLabelProvider());
		masterTableViewer.setContentProvider(new TableContentProvider());
		// The master input is set here, so that table fills right away. The servant input set
		// below is still null at this point.
		masterTableViewer.setInput(masterNode);
		masterTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selections = (IStructuredSelection)masterTableViewer.getSelection();
				XMLNode sNode = (XMLNode)selections.getFirstElement();
				// An empty selection leaves the previous fromField and text unchanged.
				if(sNode == null) return;
				fromField = sNode.getAttrValue("id");
				// The text box is only a display. Nothing here reads it back, so typing into it
				// does not change fromField.
				refFromText.setText(fromField);
			}
			
		});
		// Both viewers share the same provider classes, so the two tables show the same columns
		// and icons.
		servantTableViewer.setLabelProvider(new TableLabelProvider());
		servantTableViewer.setContentProvider(new TableContentProvider());
		servantTableViewer.setInput(servantNode);
		servantTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selections = (IStructuredSelection)servantTableViewer.getSelection();
				XMLNode sNode = (XMLNode)selections.getFirstElement();
				if(sNode == null) return;
				// Mirrors the master handler: an empty selection was already skipped above, and
				// typed edits in refToText do not change toField.
				toField = sNode.getAttrValue("id");
				refToText.setText(toField);
			}
			
		});
		
		
	}

	/**
	 * Kept empty so that the SWT subclass check never throws for this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * A null node clears the table but keeps the previous label text. Any earlier toField is kept
	 * either way.
	 */
	public void setServantModel(XMLNode sNode){
		this.servantNode = sNode;
		if(this.servantNode != null){
			String servantId = this.servantNode.getAttrValue("id");
			label_3.setText("关联表["+servantId+"]："); //$NON-NLS-1$
		}
		this.servantTableViewer.setInput(this.servantNode);
	}

	public String getFromField() {
		return fromField;
	}

	public String getToField() {
		return toField;
	}
	
	/**
	 * SWT Text.setText rejects null, so both ids must be non-null. The table selections are not
	 * changed to match.
	 */
	public void setFromToField(String fromField,String toField){
		this.fromField = fromField;
		this.toField = toField;
		this.refFromText.setText(fromField);
		this.refToText.setText(toField);
	}
}
