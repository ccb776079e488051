/*
 * Wizard page for picking data items, and setVisualEditor must be called before createControl.
 * When the editor has a flow file name, createControl loads that flow's XML and shows its
 * transaction code and "datas" node in an operation data panel. Otherwise it shows the data
 * dictionary filtered to data elements and collections. getSelectedData reads the selection from
 * whichever panel was built.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.NewDataDictionaryPanel;
import com.obmerex.ide.editor.visualhtml.HTMLTrxRefOpDataPanel;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FlowDataSelectPage extends WizardPage {

	XMLNode xmlContent;

	private XMLNode dataDictionary;

	private VisualJSPFramePanel visualEditor;

	private HTMLTrxRefOpDataPanel trxDataPanel = null;
	
	private NewDataDictionaryPanel dataDicPanel = null;
	
	/**
	 * @param pageName
	 */
	public FlowDataSelectPage(String pageName) {
		super(pageName);
	}

	/**
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public FlowDataSelectPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// The dictionary from the editor replaces any value given through setDataDictionary.
		dataDictionary = visualEditor.getDataDictionary();
		String flowFileName = visualEditor.getFlowFileName();
		XMLNode node = null;
		if (flowFileName != null) {
			Vector opNames = new Vector(10);
			Vector refDatas = new Vector(10);
			XMLElementObjectMaker maker = new XMLElementObjectMaker();
			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(maker);
			try {
				// The flow file is read from designFiles/MCITrxs under the project root.
				String fileName = visualEditor.getRootPath()
						+ "/designFiles/MCITrxs/" + flowFileName; //$NON-NLS-1$
				XMLNode opNode = (XMLNode) loader.loadXMLFile(fileName);
				XMLNode datasNode = opNode.getChild("datas"); //$NON-NLS-1$
				String opCode = opNode.getAttrValue("trxCode"); //$NON-NLS-1$
				opNames.addElement(opCode);
				// Each vector gets one entry, with the operation code at the same index as its
				// datas node.
				refDatas.addElement(datasNode);

			} catch (Exception ioe) {
			}
			// If loading throws, the exception is dropped and the panel is built with both vectors
			// empty.
			trxDataPanel = new HTMLTrxRefOpDataPanel(parent, SWT.NULL, opNames,
					refDatas, dataDictionary);
			trxDataPanel.setChannelSettings(visualEditor.getChannelSettings());
			
			setControl(trxDataPanel);
		} else {
			dataDicPanel = new NewDataDictionaryPanel(parent, false, SWT.NONE, SWT.MULTI | SWT.FULL_SELECTION);
			dataDicPanel.setFilterStr("dataElement;dataCollection;"); //$NON-NLS-1$
			dataDicPanel.setEditorProfile(visualEditor.getDataEditorProfile());
			dataDicPanel.setDataDictionary(visualEditor.getDataDictionary());
			
			setControl(dataDicPanel);
		}

	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

	/**
	 * @see org.eclipse.jface.dialogs.IWizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {
		// Always false, so this page never enables a move to a next page.
		return false;
	}

	/**
	 * @param node
	 */
	public void setXMLContent(XMLNode node) {
		xmlContent = node;
	}

	/**
	 * @param dataDictionary
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
	}

	/**
	 * @param visualEditor
	 */
	public void setVisualEditor(VisualJSPFramePanel visualEditor) {
		this.visualEditor = visualEditor;
	}
	
	public Vector getSelectedData(){
		// Returns null if createControl has not run. If both panels existed the flow panel would
		// win, though createControl builds only one.
		if(trxDataPanel != null){
			return trxDataPanel.getSelections();
		}
		if(dataDicPanel != null){
			return dataDicPanel.getSelectedDatas();
		}
		return null;
	}
}
