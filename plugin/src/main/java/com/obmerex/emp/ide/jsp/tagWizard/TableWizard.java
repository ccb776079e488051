/*
 * Runs a two-page wizard that builds a table tag as an XMLNode: a definition page comes first,
 * then a data-collection page, and both are fed from nodes held by the base wizard. On finish it
 * creates a fresh root node, and the define page fills it using the collection id chosen on the
 * data page. The data page then adds its part.
 */
package com.obmerex.emp.ide.jsp.tagWizard;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import org.eclipse.jface.wizard.IWizardPage;

public class TableWizard extends ECCIDEWizard{
	private XMLNode tableNode;
	private TableDefineWizardPage definePage;
	private TableDataWizardPage dataPage;
	
	public XMLNode getXMLNode(){
		return tableNode;
	}
	
	public void addPages(){
		definePage = new TableDefineWizardPage("Table Attribute Set");
		addPage(definePage);
		dataPage = new TableDataWizardPage("Table Data Collection Choice",refDataNode,dataDictionary,commonDataNode);
		addPage(dataPage);
	}
	
	 /**
	  * The data page is the last page, so any other page yields null.
	  */
	 public IWizardPage getNextPage(IWizardPage page) {
 		if(page == definePage)
 			return dataPage;
 		return null;
	}
	 
	public boolean canFinish(){
		return true;
	}
	public boolean performFinish(){
		tableNode = new XMLNode();
		//DataCollection节点的位置
		String icollName = dataPage.getIcolId();
		
		definePage.setXMLNode(tableNode,icollName);
		
		//为table标签添加数据
		
		dataPage.setXMLNode(tableNode);
		
		return true;
	}
}
