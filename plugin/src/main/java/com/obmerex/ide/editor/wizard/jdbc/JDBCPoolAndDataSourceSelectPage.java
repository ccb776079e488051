/*
 * Lets the user pick a connection pool service and then one of its JDBCResource data sources. When
 * the page is built, initializeTable lists services from the common service node and from the
 * "services" child of the self-define node, keeping only node names found in filterStr. Selecting
 * a service row fills the service text and rebuilds the data source table from that service's
 * JDBCResource children. Selecting a data source sets isOk, which gates Next. The node setters and
 * setFilter must be called before createControl, because the service table is filled only once,
 * during that call.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This Page is select a Propriate JDBC Pool Service for current JDBC Service
 */
public class JDBCPoolAndDataSourceSelectPage extends WizardPage {
	
	private Table dataSourceTable;
	private Text dataSourceText;
	private Text poolServiceText;
	private Table serviceListTable;
	
	//data dictionary for pool service 
	private XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;
	
	private XMLNode commonServiceNode;
	private XMLNode selfDefineNode;
	
	/**
	 * Semicolon-separated node names, matched with indexOf, so a node name passes if it occurs
	 * anywhere in this string; null turns the filter off.
	 */
	private String filterStr="WASJDBCConnectionPool;ECCJDBCConnectionPool;";//$NON-NLS-1$
	
	/**
	 * Set from the single selected service row and cleared to null when the selection is not
	 * exactly one row.
	 */
	private String serviceId;
	private XMLNode serviceNode;
	
	/**
	 * True only while exactly one data source row is selected.
	 */
	private boolean isOk=false;

	public JDBCPoolAndDataSourceSelectPage(String pageName) {
		
		super(pageName);
	}

	public JDBCPoolAndDataSourceSelectPage(String pageName, String title, ImageDescriptor titleImage) {
		
		super(pageName, title, titleImage);
	}


	/**
	 * The grid has four columns: labels and text fields span two each, so a label and its field
	 * share a row, while both tables span all four and take full rows.
	 */
	public void createControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NULL);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		container.setLayout(layout);
		layout.verticalSpacing = 9;

		Label poolServiceLabel = new Label(container, SWT.NULL);
		GridData poolServiceLabelData = new GridData();
		poolServiceLabelData.horizontalSpan = 2;
		poolServiceLabel.setLayoutData(poolServiceLabelData);
		poolServiceLabel.setText(Messages.getString("JDBCPoolAndDataSourceSelectPage.Please_select_a_pool_Service__2"));//$NON-NLS-1$
		
		poolServiceText = new Text(container, SWT.BORDER);
		GridData poolServiceTextData = new GridData();
		poolServiceTextData.widthHint = 153;
		poolServiceTextData.horizontalSpan = 2;
		poolServiceText.setLayoutData(poolServiceTextData);
		
		// Full-row selection; a selection change calls setPoolService, which rebuilds the data
		// source list.
		serviceListTable = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		serviceListTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setPoolService();
			}
		});
		GridData serviceListTableData = new GridData(GridData.FILL_BOTH);
		serviceListTableData.horizontalSpan = 4;
		serviceListTable.setLayoutData(serviceListTableData);
		serviceListTable.setLinesVisible(true);
		serviceListTable.setHeaderVisible(true);

		TableColumn serviceTypeColumn = new TableColumn(serviceListTable, SWT.NULL);
		serviceTypeColumn.setWidth(108);
		serviceTypeColumn.setText(Messages.getString("JDBCPoolAndDataSourceSelectPage.Service_Type_3"));//$NON-NLS-1$

		TableColumn serviceIdColumn = new TableColumn(serviceListTable, SWT.NULL);
		serviceIdColumn.setWidth(213);
		serviceIdColumn.setText(Messages.getString("JDBCPoolAndDataSourceSelectPage.Service_ID_4"));//$NON-NLS-1$

		TableColumn serviceDocumentColumn = new TableColumn(serviceListTable, SWT.NULL);
		serviceDocumentColumn.setWidth(250);
		serviceDocumentColumn.setText(Messages.getString("JDBCPoolAndDataSourceSelectPage.Document_5"));//$NON-NLS-1$

		Label dataSourceLabel = new Label(container, SWT.NULL);
		GridData dataSourceLabelData = new GridData();
		dataSourceLabelData.horizontalSpan = 2;
		dataSourceLabel.setLayoutData(dataSourceLabelData);
		dataSourceLabel.setText(Messages.getString("JDBCPoolAndDataSourceSelectPage.Please_select_dataSource__6"));//$NON-NLS-1$

		setControl(container);
		
		dataSourceText = new Text(container, SWT.BORDER);
		GridData dataSourceTextData = new GridData();
		dataSourceTextData.widthHint = 150;
		dataSourceTextData.horizontalSpan = 2;
		dataSourceText.setLayoutData(dataSourceTextData);

		dataSourceTable = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		// A selection change here updates the data source text and the Next button state.
		dataSourceTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				setDataSourceName();
			}
		});
		GridData dataSourceTableData = new GridData(GridData.FILL_BOTH);
		dataSourceTableData.horizontalSpan = 4;
		dataSourceTable.setLayoutData(dataSourceTableData);
		dataSourceTable.setLinesVisible(true);
		dataSourceTable.setHeaderVisible(true);

		TableColumn dataSourceIdColumn = new TableColumn(dataSourceTable, SWT.NULL);
		dataSourceIdColumn.setWidth(157);
		dataSourceIdColumn.setText(Messages.getString("JDBCPoolAndDataSourceSelectPage.DataSourceID_7"));//$NON-NLS-1$

		TableColumn dataSourceAttributesColumn = new TableColumn(dataSourceTable, SWT.NULL);
		dataSourceAttributesColumn.setWidth(280);
		dataSourceAttributesColumn.setText(Messages.getString("JDBCPoolAndDataSourceSelectPage.Attributes_8"));//$NON-NLS-1$

		// Filled once here; later changes to the service nodes or filter do not refresh the table.
		initializeTable();
	}
	
	/**
	 * Method setDataDictionary.
	 */
	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
	}


	/**
	 * Method setDataEditorProfile.
	 */
	public void setDataEditorProfile(EditorProfile profile) {
		this.dataEditorProfile = profile;
	}
	

	/**
	 * set the filter for service list
	 * @param filterStr  nodename
	 *           such as"WASJDBCConnectionPool;ECCJDBCConnectionPool;"
	 */
	public void setFilter(String filterStr){
		this.filterStr=filterStr;
	}
	
	/**
	 * @param node
	 */
	public void setCommonServiceNode(XMLNode node){
		this.commonServiceNode=node;
		
	}
	
	/**
	 * @param node
	 */
	public void setSelfDefineNode(XMLNode node){
		this.selfDefineNode=node;
		
	}
	
	/**
	 * Both sources are handled the same way. "#text" children are skipped, and the node name, id
	 * and optional desc fill the three columns. The XMLNode is stored on each row so a selection
	 * can get back to it.
	 */
	private void initializeTable(){
		if(commonServiceNode!=null){
			Vector services=commonServiceNode.getChilds();
			
			for (int i = 0; services != null && i < services.size(); i++) {
				XMLNode aNode = (XMLNode) services.elementAt(i);
				if( "#text".equals( aNode.getNodeName() )) { //$NON-NLS-1$
					continue;
				}	
				
				if((filterStr != null) && (filterStr.indexOf(aNode.getNodeName()) == -1)){//filter other service					
					continue;
				}
						
				TableItem item = new TableItem(serviceListTable, SWT.NULL);
				item.setText(aNode.getNodeName());
				item.setText(1,aNode.getAttrValue("id"));//$NON-NLS-1$
				if(aNode.getAttrValue("desc")!=null)//$NON-NLS-1$
					item.setText(2,aNode.getAttrValue("desc"));//$NON-NLS-1$

				item.setData( aNode );
				
			}
		}
		// The self-define source is used only when it has a "services" child; its children are the
		// candidate services.
		if(this.selfDefineNode!=null&&selfDefineNode.getChild("services")!=null){//$NON-NLS-1$
			XMLNode servicesNode = selfDefineNode.getChild("services");//$NON-NLS-1$
			Vector services=servicesNode.getChilds();
			if( services == null ) {
				return;
			}
			
			for (int i = 0; services != null && i < services.size(); i++) {
				XMLNode aNode = (XMLNode) services.elementAt(i);
				if( "#text".equals( aNode.getNodeName() )) { //$NON-NLS-1$
					continue;
				}	
				
				if((filterStr != null) && (filterStr.indexOf(aNode.getNodeName()) == -1)){//filter other service					
					continue;
				}
					
				TableItem item = new TableItem(serviceListTable, SWT.NULL);
				item.setText(aNode.getNodeName());
				item.setText(1,aNode.getAttrValue("id"));//$NON-NLS-1$
				if(aNode.getAttrValue("desc")!=null)//$NON-NLS-1$
					item.setText(2,aNode.getAttrValue("desc"));//$NON-NLS-1$

				item.setData(aNode);
				
			}
		}
		
	}
	
	/**
	 * With exactly one row selected, the service id goes into the text field and the data source
	 * table is rebuilt from the service's JDBCResource children; any other selection clears
	 * everything.
	 */
	final void setPoolService(){
		TableItem[] items=serviceListTable.getSelection();
		
		if(items.length==1){
			XMLNode node = (XMLNode) items[0].getData();
			serviceId = node.getAttrValue("id");//$NON-NLS-1$
			serviceNode = node;
			
			poolServiceText.setText(serviceId);	
			
		}else{
			poolServiceText.setText("");//$NON-NLS-1$
			
			serviceId = null;
			serviceNode = null;	
			dataSourceTable.removeAll();
			// After removeAll nothing is selected, so this call empties the data source text, sets
			// isOk to false and disables Next.
			setDataSourceName();
			return;
		}
			
		// Rebuilding happens on every service selection, so choosing a different service drops the
		// earlier data source choice.
		dataSourceTable.removeAll();
		setDataSourceName();
		// A service with no children leaves the data source table empty.
		if(serviceNode.getChilds()==null)
			return;
		else{
			for(int i=0;i<serviceNode.getChilds().size();i++){
				XMLNode srcNode=(XMLNode)serviceNode.getChilds().elementAt(i);
				// Only JDBCResource children become rows; the resource ID goes in the first column
				// and the node's attribute string in the second.
				if("JDBCResource".equals(srcNode.getNodeName())){//$NON-NLS-1$
					TableItem item=new TableItem(dataSourceTable, SWT.NULL);
					item.setText(srcNode.getAttrValue("resourceID"));//$NON-NLS-1$
					item.setText(1, srcNode.getAttributesString());
					item.setData(srcNode);
				}
			}
		}
		
	}
	
	
	/**
	 * Reads the current data source selection and then asks the container to refresh its buttons,
	 * so canFlipToNextPage is checked again with the new isOk.
	 */
	final void setDataSourceName(){
		String strDataSource="";//$NON-NLS-1$
		XMLNode node = null;
		TableItem[] items=dataSourceTable.getSelection();
		
		if(items.length==1){
			node = (XMLNode) items[0].getData();
			strDataSource=node.getAttrValue("resourceID");//$NON-NLS-1$
			dataSourceText.setText(strDataSource);
			isOk = true;
		}else{
			dataSourceText.setText("");//$NON-NLS-1$
			isOk = false;

		}
		
		getContainer().updateButtons();
	}
	
	/**
	 * Also requires a next page; in the EJ service wizard this page has none, so Next stays off
	 * there even when a data source is chosen.
	 */
	public boolean canFlipToNextPage(){
		return isOk && getNextPage() != null;
	}
	
	/**
	 * Null until a single service row has been selected.
	 */
	public String getServiceID(){
		return serviceId;
	
	}
	
	public XMLNode getServiceNode(){
		return serviceNode;
	}
	
	/**
	 * Read from the text widget, so it is empty when no data source is selected and needs
	 * createControl to have run.
	 */
	public String getDataSourceName(){
				
		return this.dataSourceText.getText();
	}
}
