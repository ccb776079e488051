/*
 * Builds the single-page form for the table template wizard and prefills it from the project.
 * createControl lays out five rows, each with a label, a text field and a button, and then calls
 * init. init reads defaults from the designFiles/bizs and designFiles/mvcs folders, from the
 * business group's service settings, and from the XML file behind the selected tree node. The text
 * fields are public so the wizard can read them in performFinish.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TableTempletWizardPage extends WizardPage {

	public Text dataSourceText;
	public Text tableServiceText;	
	public Text tableNameText;	
	public Text BizGrpIdText;
	public Text MvcGrpText;
	
	private IProject project;
	private PrjViewXMLNode node;
	/**
	 * Holds the root of the selected file once it has been parsed; getTableNode fills it lazily.
	 */
	private XMLNode tableNode; 
	
	public TableTempletWizardPage(IProject prj, PrjViewXMLNode node) {
		super("wizardPage");
		setTitle("EMP Application");
		setDescription("自动构造单表操作业务逻辑和表现逻辑");
		project = prj;
		this.node = node;
	}
	
	/**
	 * The grid has three columns, so each row must add exactly three widgets in the order label,
	 * text, button, or later rows shift out of line. The ">>" buttons are disabled, and the one on
	 * the table-name row is hidden, so each value can only be typed in.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		int ncol = 3;
		
		layout.numColumns = ncol;
		container.setLayout(layout);
		
		setControl(container);
		
		Label label;
		Text text;
		Button btn;
		
		label = new Label(container, SWT.NULL);
		label.setText("表现逻辑分组：");
		
		text = new Text(container, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		MvcGrpText = text;
		
		btn = new Button(container, SWT.NULL);
		btn.setEnabled(false);
		btn.setText(">>");
		
		label = new Label(container, SWT.NULL);
		label.setText("业务逻辑分组：");
		
		text = new Text(container, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		BizGrpIdText = text;
		
		btn = new Button(container, SWT.NULL);
		btn.setEnabled(false);
		btn.setText(">>");
		
		label = new Label(container, SWT.NULL);
		label.setText("表名：");
		
		text = new Text(container, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		tableNameText = text;
		
		btn = new Button(container, SWT.NULL);
		btn.setVisible(false);
		btn.setText(">>");
		
		label = new Label(container, SWT.NULL);
		label.setText("所选用的数据源：");
		
		text = new Text(container, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		dataSourceText = text;
		
		btn = new Button(container, SWT.NULL);
		btn.setEnabled(false);
		btn.setText(">>");
		
		label = new Label(container, SWT.NULL);
		label.setText("所选用的TableService：");
		
		text = new Text(container, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		tableServiceText = text;
		
		btn = new Button(container, SWT.NULL);
		btn.setEnabled(false);
		btn.setText(">>");	
		
		// Runs last because it writes into the text fields created above.
		init();
	}
	
	/**
	 * The business group is filled in first, because the data-source and TableService lookups read
	 * it back from BizGrpIdText. Each step has its own try block, so one failing lookup does not
	 * stop the steps after it.
	 */
	private void init() {
		
		IFolder iFolder = project.getFolder("designFiles");
		if(null == iFolder) {
			return ;
		}
		
		try {
			IFolder infoIfo = iFolder.getFolder("bizs");
			IResource[] resList = infoIfo.members();
			String defBizGrpId = "";
			// Stops at the first folder member and uses its name. If no member is a folder, the
			// last member's name remains, and an empty folder leaves "". For example, members
			// [a.xml, grp1/] give "grp1".
			for (int i = 0; i < resList.length; i++) {
				defBizGrpId = resList[i].getName();
				
				if (resList[i] instanceof IFolder) {
					break;
				}
			}
			
			BizGrpIdText.setText(defBizGrpId);
		} catch (Exception e) {}
		
		try {
			String grpId = BizGrpIdText.getText();
			ArrayList list = getDataSource(grpId);
			// Only the first id found is used as the default.
			if (list.size() > 0) {
				dataSourceText.setText((String)list.get(0));
			}
			list = getTableService(grpId);
			if (list.size() > 0) {
				tableServiceText.setText((String)list.get(0));
			}
		} catch (Exception e) {}
		
		try {			
			// The same selection rule as for bizs applies here, this time for the
			// presentation-group default.
			IFolder infoIfo = iFolder.getFolder("mvcs");
			IResource[] resList = infoIfo.members();
			String defBizGrpId = "";
			for (int i = 0; i < resList.length; i++) {
				defBizGrpId = resList[i].getName();
				
				if (resList[i] instanceof IFolder) {
					break;
				}
			}
			
			MvcGrpText.setText(defBizGrpId);
		} catch (Exception e) {}
		
		try {
			String name = getTableName();
			tableNameText.setText(name);
		} catch (Exception e) {}
		
	}
	
	/**
	 * Returns "" when the selected file could not be parsed; otherwise it returns the root's
	 * tableName attribute.
	 */
	private String getTableName() {
		getTableNode();
		
		if (tableNode == null) {
			return "";
		}
		
		String name = tableNode.getAttrValue("tableName");
		
		return name;
	}
	
	/**
	 * Assumes the selected node's obj is an IFile and parses it from its file-system location.
	 * Because a failed parse leaves tableNode null, a later call tries to parse the file again.
	 */
	private XMLNode getTableNode() {
		if (tableNode == null) {		
			IFile iFile = (IFile)node.obj;
			tableNode = loadXMLFile(iFile.getLocation().toOSString());
		}
		
		return tableNode;
	}
	   
	/**
	 * Registers the element object maker so the loader produces XMLNode objects. Any failure
	 * yields null instead of an exception.
	 */
	private XMLNode loadXMLFile(String xmlFile){
		
		try {
			XMLLoader xmlll = new XMLLoader();
			xmlll.addObjectMaker(new XMLElementObjectMaker());
			XMLNode rootNode = (XMLNode)xmlll.loadXMLFile(xmlFile);		
			return rootNode;
		} catch (Exception e) { return null; }
		
	}
	
	/**
	 * Collects the ids of JDBCDriverDataSource and JNDIDataSource children of the group's service
	 * settings, in document order. For example, children JNDIDataSource id=a, TableService id=b
	 * and JDBCDriverDataSource id=c give [a, c]. A missing settings node gives an empty list, and
	 * an exception returns the ids gathered up to that point.
	 */
	private ArrayList getDataSource(String grpId) {
		ArrayList result = new ArrayList();
		
		try {
			XMLNode svcNode = IDEContent.getSettingNode(project, grpId, IDEConstance.SRV_SVC_FILE);
			if (svcNode == null) {
				return result;
			}
			
			for (int i = 0; i < svcNode.getChilds().size(); i++) {
				XMLNode node = (XMLNode)svcNode.getChilds().elementAt(i);
				if ("JDBCDriverDataSource".equals(node.getNodeName())) {
					result.add(node.getAttrValue("id"));
				}	
				
				if ("JNDIDataSource".equals(node.getNodeName())) {
					result.add(node.getAttrValue("id"));
				}	
			}
		} catch (Exception e) {}
		
		return result;
	}
	
	/**
	 * Uses the same settings node and traversal as getDataSource but keeps only TableService ids;
	 * in the example above it would return [b].
	 */
	private ArrayList getTableService(String grpId) {
		ArrayList result = new ArrayList();
		
		try {
			XMLNode svcNode = IDEContent.getSettingNode(project, grpId, IDEConstance.SRV_SVC_FILE);
			if (svcNode == null) {
				return result;
			}
			
			for (int i = 0; i < svcNode.getChilds().size(); i++) {
				XMLNode node = (XMLNode)svcNode.getChilds().elementAt(i);
				if ("TableService".equals(node.getNodeName())) {
					result.add(node.getAttrValue("id"));
				}	
			}
		} catch (Exception e) {}
		
		return result;
	}

}
