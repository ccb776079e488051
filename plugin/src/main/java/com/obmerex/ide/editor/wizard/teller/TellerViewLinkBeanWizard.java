/*
 * Builds a LinkBean XML node that ties a component event either to a linked transaction or to a
 * formula, over a three-page wizard. The mode page comes first. Leaving it makes getNextPage copy
 * its choices into this wizard's fields and route the user to the formula page or to the link-data
 * page. performFinish reads the formula and getXMLNode writes the collected fields as attributes,
 * so the formula is present only if getXMLNode runs after finish.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;

import org.eclipse.jface.wizard.IWizardPage;

public class TellerViewLinkBeanWizard extends ECCIDEWizard {

	private LinkBeanModeSelectPage modeSelectPage;

	private LinkBeanFormulaPage formulaPage;

	private LinkBeanLinkDataPage dataPage;

	private String linkOutComponent;

	private String linkOutEvent;

	private String trxCode;

	boolean linkToTrx = true;

	boolean haveInView;

	boolean haveOutView;

	private String formulaStr;

	XMLNode linkToDataNode;

	/**
	 * Adds the pages in the order mode, formula, data, and hands each page its inputs here. The
	 * casts require the editor to be a VisualEditorFramePanel.
	 */
	@Override
    public void addPages() {
		modeSelectPage = new LinkBeanModeSelectPage(Messages.getString("TellerViewLinkBeanWizard.LinkBean_define_page_1"),//$NON-NLS-1$
				Messages.getString("TellerViewLinkBeanWizard.Link_task/formula_define_2"), null);//$NON-NLS-1$
		modeSelectPage.setRootPath(rootPath);
		modeSelectPage.setXMLContent(editingXMLContent);
		addPage(modeSelectPage);

		formulaPage = new LinkBeanFormulaPage(Messages.getString("TellerViewLinkBeanWizard.Formula_Define_1"),//$NON-NLS-1$
				Messages.getString("TellerViewLinkBeanWizard.Define_the_link_Formula,_doubclick_on_component_list_or_function_list_!_2"), null);//$NON-NLS-1$
		EditorProfile profile = ((VisualEditorFramePanel) editor)
				.getEditorProfile();
		formulaPage.setViewEditorProfile(profile);
		formulaPage.setViewXMLNode(editingXMLContent);
		XMLNode functionNode = ((VisualEditorFramePanel) editor)
				.getFunctionNode();
		formulaPage.setFunctionNode(functionNode);

		addPage(formulaPage);

		dataPage = new LinkBeanLinkDataPage(Messages.getString("TellerViewLinkBeanWizard.Link_Data_Define_3"),//$NON-NLS-1$
				Messages.getString("TellerViewLinkBeanWizard.Define_the_link_out_and_link_in_datas_!_4"), null);//$NON-NLS-1$
		dataPage.setDataDictionary(dataDictionary);
		dataPage.setLinkBeanNode(xmlContentNode);

		// The transaction node sits four parents above the edited view content, and its "datas"
		// child supplies the view data to the link-data page.
		XMLNode trxNode = editingXMLContent.getParent().getParent()
				.getParent().getParent();

		dataPage.setViewDataNode(trxNode.getChild("datas"));//$NON-NLS-1$

		addPage(dataPage);
	}

	/**
	 * Only leaving the mode page leads anywhere, so the formula page and the data page each end
	 * the wizard.
	 */
	@Override
    public IWizardPage getNextPage(IWizardPage page) {
		if (page == modeSelectPage) {
			linkOutComponent = modeSelectPage.getLinkOutComponent();
			linkOutEvent = modeSelectPage.getLinkOutEvent();
			trxCode = modeSelectPage.getLinkToTrxCode();
			linkToTrx = modeSelectPage.linkToTask();
			linkToDataNode = modeSelectPage.getLinkToDatasNode();
			haveInView = modeSelectPage.getHaveInView();
			haveOutView = modeSelectPage.getHaveOutView();
			if (!linkToTrx) {
				return this.formulaPage;
			} else {
				// The data page gets the chosen data node before it is shown.
				dataPage.setLinkToDataNode(linkToDataNode);
				return this.dataPage;
			}
		}

		return null;
	}

	@Override
    public XMLNode getXMLNode() {
		// Reuses the node being edited, overwriting its attributes in place, and creates a new
		// LinkBean node only when none was supplied.
		XMLNode node = this.xmlContentNode;
		if (node == null) {
			node = new XMLNode();
			node.setNodeName("LinkBean");//$NON-NLS-1$
		}

		// For example, component "btnOk" and event "click" give linkPoint "btnOk.click".
		node.setAttrValue("linkPoint", linkOutComponent + "." + linkOutEvent);//$NON-NLS-1$ //$NON-NLS-2$
		if (linkToTrx) {
			node
					.setAttrValue(
							"linkTaskCode", trxCode);//$NON-NLS-1$
			// In view only gives INPUT_NOSELECT, out view only gives NOINPUT_SELECT, both give
			// INPUT_SELECT, and neither keeps NOINPUT.
			String linkMode = "NOINPUT"; //$NON-NLS-1$
			if (haveInView && haveOutView) {
				linkMode = "INPUT_SELECT"; //$NON-NLS-1$
			}
			if (haveInView && !haveOutView) {
				linkMode = "INPUT_NOSELECT"; //$NON-NLS-1$
			}
			if (!haveInView && haveOutView) {
				linkMode = "NOINPUT_SELECT"; //$NON-NLS-1$
			}
			node.setAttrValue("linkTaskMode", linkMode);//$NON-NLS-1$
		} else {
			node.setAttrValue("linkFormula", formulaStr);//$NON-NLS-1$
		}

		return node;
	}

	@Override
    public boolean performFinish() {
		this.formulaStr = formulaPage.getFormula();
		return true;
	}
}
