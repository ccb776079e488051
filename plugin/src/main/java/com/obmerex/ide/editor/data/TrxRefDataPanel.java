/*
 * Lays out, in a two-column grid, a labelled text field for the selected data ID above a
 * single-tab TabFolder holding a TrxDataPanel. The setters for the editor profile, channel
 * settings, dictionary and data node store the value and forward it to that panel. The text field
 * is handed to the TrxDataPanel at construction, so this panel and the inner panel work on the
 * same field. getSelectedDataID reads the field's current text, while the selected node and the
 * data list come from the inner panel.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class TrxRefDataPanel extends Composite {
	private Text dataIDText;
	XMLNode curNode;	
	
	private XMLNode dataDictionary, channelSettings;
	private CommonDataPanel commonDataPanel;
	private TrxDataPanel trxDataPanel;
	private XMLNode datasNode;
	private EditorProfile dataEditorProfile;
	
	public void setDataDictionaryEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
		trxDataPanel.setDataDictionaryEditorProfile(profile);
	}
	
	public void setChannelSettings(XMLNode chnls) {
		channelSettings = chnls;
		trxDataPanel.setChannelSettings(chnls);
	}
	
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
		trxDataPanel.setDataDictionary(dataDictionary);
	}

	public void setDataXMLNode(XMLNode datas) {
		this.datasNode = datas;
		trxDataPanel.setDataXMLNode(datas);
	}

	public TrxRefDataPanel(Composite parent, int style) {
		super(parent, style);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		
		final Label label = new Label(this, SWT.NONE);
		label.setText(com.obmerex.ide.visualeditor.Messages.getString("TellerTrxRefDataPanel.Selected_Data_ID__1")); //$NON-NLS-1$
		
		dataIDText = new Text(this, SWT.BORDER);
		final GridData gridData_1 = new GridData();
		gridData_1.widthHint = 189;
		dataIDText.setLayoutData(gridData_1);
		
		final TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		final GridData gridData_3 = new GridData(GridData.FILL_BOTH);
		// Spanning both columns puts the folder on its own row under the label and text, and
		// FILL_BOTH lets it take the remaining space.
		gridData_3.horizontalSpan = 2;
		tabFolder.setLayoutData(gridData_3);
		
		final TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(com.obmerex.ide.visualeditor.Messages.getString("Trx_Data")); //$NON-NLS-1$
		
		trxDataPanel = new TrxDataPanel(tabFolder, SWT.NONE, true);
		tabItem.setControl(trxDataPanel);
		// Gives the inner panel the same field that setSelectedDataID writes and getSelectedDataID
		// reads.
		trxDataPanel.setDataIdText(dataIDText);
	}

	public void dispose() {
		super.dispose();
	}
	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT Components
	}
	
    public void setSelectedDataID(String dataID) {
        // A null ID leaves the current text unchanged instead of clearing it.
        if(dataID!= null)
            dataIDText.setText(dataID);
    }
    
    public String getSelectedDataID(){
        return dataIDText.getText();
        
    }

    public XMLNode getSelectedDataNode(){
		return trxDataPanel.getSelectedDataNode();
    }
    
    public Vector getDatas() {
        return trxDataPanel.getDatas();
    }	
}
