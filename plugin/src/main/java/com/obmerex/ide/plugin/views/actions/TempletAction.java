/*
 * Opens a template-driven wizard for the node selected in the project tree. run loads a template
 * XML file under the plugin directory and reads the class attribute of its wizard element. It then
 * creates that class reflectively as a TempletWizard and initialises it with the selection and the
 * template. Unless the dialog is cancelled, it runs the wizard's Ant object and reloads the
 * selected node in the tree.
 */
package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.templet.TempletWizard;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

public class TempletAction extends BaseAction{
	private String className = "";
	private XMLNode templetNode = null;
	private String templetFile = "";
	
	public TempletAction(PrjViewPanel panel) {
		prjViewPanel = panel;
	}
	
	/**
	 * Takes a path relative to the plugin directory; run prefixes that directory.
	 */
	public void setTempletFile(String str) {
		templetFile = str;
	}
	
	
	public void run(){
		//取得模板XML文件
		templetFile = new StringBuffer(String.valueOf(ECCIDEPlugin.getDir("/"))).append("/").append(templetFile).toString();
		templetNode = loadXMLFile(templetFile);
		
		// A load failure has already been reported by loadXMLFile, so run just stops here.
		if (templetNode == null) {
			return;			
		}
		
		//取得类名称
		XMLNode wizardNode = templetNode.findChild("wizard");
		if (wizardNode == null) {
			return;
		}
		
		className = wizardNode.getAttrValue("class");		
		if (className == null) {
			return;
		}
		
		// 取得选择节点
		IStructuredSelection selection = (IStructuredSelection) prjViewPanel.getTreeViewer().getSelection();
		
		// prjViewPanel and node are inherited fields. Only the first selected element is used.
		node = (PrjViewXMLNode)selection.getFirstElement();
				
		try {
			// The class needs a public no-argument constructor and must be a TempletWizard.
			// Otherwise the exception raised here or by the cast on the next line is shown in the
			// error dialog below.
			Object obj = Class.forName(className).newInstance();
			
			//对向导窗口初始化
			TempletWizard wizard = (TempletWizard)obj;			
			wizard.init(node, templetNode);
			
			WizardDialog dialog = new WizardDialog(prjViewPanel.getShell(), wizard);
			dialog.create();
			
	        int retVal = dialog.open();
	        // Cancelling skips the Ant run and the tree reload.
	        if( retVal == WizardDialog.CANCEL) {
	        	return ;
	        }
			
			//运行AntObject
			AntObject antObject = wizard.getAntObject();
			
			RunAntInIDE.run(antObject);
			
			// The node is reloaded after the Ant run so that the tree shows what the run produced.
			prjViewPanel.reload(node);
		}  catch (Exception e) {
			MessageDialog.openError(prjViewPanel.getShell(), "Error", String.valueOf(e));
		}
	}	
	
	/**
	 * Shows any parse error in a dialog and returns null.
	 */
	private XMLNode loadXMLFile(String xmlFile){
		
		try {
			XMLLoader xmlll = new XMLLoader();
			xmlll.addObjectMaker(new XMLElementObjectMaker());
			XMLNode rootNode = (XMLNode)xmlll.loadXMLFile(xmlFile);		
			return rootNode;
		} catch (Exception e) {
			MessageDialog.openError(prjViewPanel.getShell(), "Error", String.valueOf(e));
			return null;
		}
		
	}
	
}
