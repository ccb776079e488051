/*
 * A one-page wizard that creates a LinkBean node or edits an existing one. addPages gives the page
 * its editor profile, its nodes and its data dictionary. performFinish checks the page's answers
 * and stores them in fields. getXMLNode then writes those fields into the node, so it must run
 * after a performFinish that returned true. The link target is either a task, with a task code and
 * a mode taken from the two view flags, or a formula.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;

public class LinkBeanWizard extends ECCIDEWizard 
{
    private LinkBeanWizardPage wizardPage;

    private String linkOutComponent;

    private String linkOutEvent;

    private String trxCode;

    /**
     * Together with haveInView and haveOutView, this is filled only by performFinish; the view
     * flags are refreshed only in task mode.
     */
    boolean linkToTrx = true;

    boolean haveInView;
    
    boolean haveOutView;
    
    private String formulaStr;
    
    XMLNode linkToDataNode;
    
    public void addPages() {

        wizardPage = new LinkBeanWizardPage(Messages.getString("LinkBeanWizard.Link_bean_edit_1"), Messages.getString("LinkBeanWizard.Create_new_linkBean_2"), null);
        
        // This assumes the editor is a VisualEditorFramePanel; any other editor fails here with a
        // ClassCastException.
        EditorProfile profile = ((VisualEditorFramePanel) editor).getEditorProfile();

        wizardPage.setViewEditorProfile(profile);
        wizardPage.setViewXMLNode(editingXMLContent);
        
        wizardPage.setRootPath(this.rootPath);
        
        XMLNode functionNode = ((VisualEditorFramePanel) editor).getFunctionNode();
        wizardPage.setFunctionNode(functionNode);
        wizardPage.setDataDictionary(dataDictionary);
        
        // The transaction node is taken to be four levels above the edited content, so the edited
        // node needs at least four ancestors for this chain to reach it.
        XMLNode trxNode = editingXMLContent.getParent().getParent().getParent().getParent();
        wizardPage.setTrxDataNode(trxNode.getChild("datas"));
        
        wizardPage.setLinkBeanNode(xmlContentNode);
        
        addPage(wizardPage);
    }

    /**
     * The wizard has only one page, so it never offers a next page.
     */
    public IWizardPage getNextPage(IWizardPage page) 
    {
        return null;
    }

    public XMLNode getXMLNode() 
    {
       // An existing node is edited in place; a new LinkBean node is made only when nothing is
       // being edited.
       XMLNode node = xmlContentNode;

       if(node == null)
       {
          node = new XMLNode();
          node.setNodeName("LinkBean");
               
        }
        
       // Example: component "amount" and event "VALUECHANGED" give "amount.VALUECHANGED".
       node.setAttrValue("linkPoint", linkOutComponent + "." + linkOutEvent);
        
        if (linkToTrx == true) {
            node.setAttrValue("linkTaskCode", trxCode);
            
            // Mode from the view flags: both give INPUT_SELECT, input only gives INPUT_NOSELECT,
            // output only gives NOINPUT_SELECT, and neither keeps NOINPUT.
            String linkMode = "NOINPUT";
            
            if(haveInView && haveOutView)
            	linkMode = "INPUT_SELECT";
            if(haveInView && !haveOutView)
            	linkMode = "INPUT_NOSELECT";
            if(!haveInView && haveOutView)
            	linkMode = "NOINPUT_SELECT";
            
            node.setAttrValue("linkTaskMode", linkMode);
            node.setAttrValue("linkFormula", null);
			
        } else {
            
            // A formula link clears the task attributes and drops the linkInData and linkOutData
            // children, so nothing from an earlier task link is left behind.
            node.setAttrValue("linkTaskCode", null);
            node.setAttrValue("linkTaskMode", null);
            node.setAttrValue("linkFormula",formulaStr);
            
            XMLNode inNode = node.getChild("linkInData");
            
            if(inNode != null)
                node.remove(inNode);
            
            XMLNode outNode = node.getChild("linkOutData");
            
            if(outNode != null)
                node.remove(outNode);
            
        } 
        return node;
    }

    /**
     * The checks run in order and stop at the first empty value with a warning. Returning false
     * keeps the wizard open so the user can correct it. The page getters are assumed to return
     * non-null strings.
     */
    public boolean performFinish() {

        linkOutComponent = wizardPage.getLinkOutComponent();

        if (linkOutComponent.length() == 0) {
            MessageDialog.openWarning(getShell(), Messages.getString("LinkBeanWizard.Warning_3"), Messages
                    .getString("LinkBeanWizard.Please_select_a_link_point_event_component_!_4"));
            return false;
        }
        
        linkOutEvent = wizardPage.getLinkOutEvent();
        if (linkOutEvent.length() == 0) {
            MessageDialog.openWarning(getShell(), Messages.getString("LinkBeanWizard.Warning_5"), Messages
                    .getString("LinkBeanWizard.Please_select_a_event_!_6"));
            return false;
        }
        
        linkToTrx = wizardPage.getIsLinkToTrx();

        if (linkToTrx) {

            trxCode = wizardPage.getTrxCode();
            if (trxCode.length() == 0) {
                MessageDialog.openWarning(getShell(), Messages.getString("LinkBeanWizard.Warning_7"), Messages
                        .getString("LinkBeanWizard.Please_select_a_Trx_code_!_8"));
                return false;
            }
            
            haveInView = wizardPage.getIsHaveInView();
            haveOutView = wizardPage.getIsHaveOutView();

        } 
        else 
        {
            formulaStr = wizardPage.getFormulaStr();
            
            if(formulaStr.length() == 0) 
            {
                MessageDialog.openWarning(getShell(),Messages.getString("LinkBeanWizard.Warning_9"),Messages.getString("LinkBeanWizard.Please_define_the_link_formula_!_10"));
                return false;
            }
        }
        return true;
    }
}
