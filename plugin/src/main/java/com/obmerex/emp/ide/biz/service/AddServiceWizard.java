/*
 * Opens the service-definition dialog and builds the XMLNode for a new or renamed service. For a
 * new service, getXMLNode either builds the node itself from the chosen component element, ID,
 * description and the element's attribute defaults, or passes the choice to openWizard. openWizard
 * creates the element's ECCIDEWizard by reflection, gives it the project profiles, the data
 * dictionary and the context nodes, and returns the node that wizard builds. renameXMLNode reuses
 * the same page in rename mode and returns a node that carries only the new ID. performFinish
 * keeps either dialog open until the page yields a ServiceInfo.
 */
package com.obmerex.emp.ide.biz.service;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

public class AddServiceWizard extends Wizard {

	SelectServicePage selectServicePage = null;
	
	public XMLNode getXMLNode(IProject project,XMLNode serviceNode,XMLNode commonServiceNode,XMLNode trxNode){
		selectServicePage = new SelectServicePage();
		// A null oldNode selects create mode, so the component library stays visible.
		selectServicePage.init(project,serviceNode,commonServiceNode,null);
		addPage(selectServicePage);
		
		WizardDialog dialog = new WizardDialog(getShell(), this);
		
		int retValue = dialog.open();		
		if(retValue == Window.OK){
			ServiceInfo info = selectServicePage.getServiceInfo();
			// userWizard is the page's checkbox, which is preset when the chosen element declares
			// a wizard class.
			if(info.userWizard == true){
				return openWizard(project,info,commonServiceNode,trxNode);
			}else{
				XMLNode node = new XMLNode(info.element.getElementName());
				node.setAttrValue("id", info.id);
				node.setDocument(info.desc);
								
				//将节点上最少要定义的属性增加上去
				Vector attrs;
				try {
					attrs = info.element.getAttributes();
					for(int i=0;i<attrs.size();i++){
						ElementAttribute attr = (ElementAttribute)attrs.get(i);
						String value = attr.getDefaultValue();
						// Only non-blank defaults are copied. For example, a default of "  " is
						// skipped, while "true" is set as the attribute value.
						if(value != null && value.trim().length()>0){
							node.setAttrValue(attr.getAttrID(), value);
						}
					}
					return node;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached only if reading the attributes threw; the node keeps the ID, the
				// description and any attributes set before the failure.
				return node;
			}
		}else{
			return null;	
		}
	}
	
	public XMLNode renameXMLNode(IProject project,XMLNode serviceNode,XMLNode oldNode){
		selectServicePage = new SelectServicePage();
		// A non-null oldNode puts the page in rename mode. Because commonServiceNode is null, the
		// common-service name warning never appears.
		selectServicePage.init(project,serviceNode,null,oldNode);
		addPage(selectServicePage);
		
		WizardDialog dialog = new WizardDialog(getShell(), this);
		
		int retValue = dialog.open();		
		if(retValue == Window.OK){
			ServiceInfo info = selectServicePage.getServiceInfo();
			// The node has no name and only an "id" attribute; it carries just the new ID back to
			// the caller.
			XMLNode node = new XMLNode();
			node.setAttrValue("id", info.id);
			return node;
		}else{
			return null;	
		}		
	}
	
	public boolean performFinish() {
		// The dialog calls this when Finish is pressed; returning false keeps the dialog open.
		if(selectServicePage.getServiceInfo() != null){
			return true;
		}else{
			return false;
		}
	}


	public IWizardPage getNextPage(IWizardPage page) {
		return null;
	}
	
	public  boolean isSelfWizard() {
		return true;
	}
	
	/**
	 * 从指定的文件中读取XML节点，失败时返回null
	 * 
	 * @param file
	 */
	private XMLNode loadXMLFile(IFile file) {

		// Registers XMLElementObjectMaker so the loaded root comes back as an XMLNode; any
		// exception while loading yields null.
		XMLLoader xmlLoader = null;
		try {
			xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode) xmlLoader.loadXMLFile(file
					.getLocation().toOSString());
			
			return node;
		}catch (Exception e) {
		}
		return null;
	}	
	
	/**
	 * 在此增加打开自定义的wizard方法的接口，并简单的用默认的wizard进行代码实现。
	 */
	public  XMLNode openWizard(IProject project,ServiceInfo info,XMLNode commonServiceNode,XMLNode trxNode){

		// Guards direct calls; getXMLNode only calls this when userWizard is true.
		if(info.userWizard != true){
			return null;
		}
		String wizardClass = info.element.getWizardClassType();	
		
		if(wizardClass == null || wizardClass.length() == 0){
			// Elements that declare no wizard class fall back to this default class.
			wizardClass = "com.obmerex.ide.editor.wizard.ServiceXMLDefineWizard";
		}

		try {
			// The class must extend ECCIDEWizard and have a public no-argument constructor. Any
			// failure in loading or setup is shown to the user and returns null.
			ECCIDEWizard wizard = (ECCIDEWizard) (Class.forName(wizardClass)).newInstance();

			//设置对应的数据字典
			EditorProfile serviceProfile = ModuleUtility.getServiceProfile(project);
			wizard.setEditorProfile(serviceProfile);
			
			EditorProfile dictProfile = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			wizard.setDataEditorProfile(dictProfile);
			
			XMLNode dict = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			wizard.setDataDictionary(dict);
			wizard.setCommonServiceNode(commonServiceNode);
			
			wizard.setRootPath(project.getLocation().toString());
			wizard.setSelfDefineNode(trxNode);

			//设置service的头信息
			XMLNode aNode = new XMLNode();
			aNode.setNodeName(info.element.getElementName());
			aNode.setAttrValue("id", info.id);
			aNode.setDocument(info.desc);
			wizard.setXMLNode(aNode);
			
			WizardDialog wDialog = new WizardDialog(getShell(), wizard);
			
			if (wDialog.open() == Window.OK) {
				// The result is whatever node the wizard holds after Finish, not necessarily the
				// seed passed in.
				aNode = wizard.getXMLNode();
				return aNode;
			}else{
				return null;
			}
			
		} catch (Exception e) {
			// Any failure, from class loading through wizard setup, is shown to the user, and the
			// method then returns null below.
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Error",
					"Unable to open wizard " + wizardClass + ": " + e);
		}
		
		return null;
	}

}
