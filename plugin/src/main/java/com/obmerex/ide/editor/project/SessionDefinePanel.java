/*
 * Builds the tabbed session editor, with one tab for session-level data and one for service
 * references, each handled by an existing panel. setXMLContent connects both panels to children of
 * the given node. The other setters store a profile, dictionary or service node and pass it to the
 * panel that uses it.
 */
package com.obmerex.ide.editor.project;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectPanel;
import com.obmerex.ide.editor.service.RefServicePanel;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class SessionDefinePanel extends Composite {

    private DataDicSelectPanel sessionDataPanel;
    private RefServicePanel servicePanel;
    private EditorProfile dataProfile;
    private XMLNode dataDictionary;
    private EditorProfile serviceProfile;
    private XMLNode serviceNode;
    private XMLNode xmlContent;
    
    public SessionDefinePanel(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new FillLayout());
        TabFolder tabFolder = new TabFolder(this, SWT.NONE);
        TabItem dataTabItem = new TabItem(tabFolder, SWT.NONE);
        // Both tab titles come from the data package's message bundle, under keys named after the
        // channel panel.
        dataTabItem.setText(com.obmerex.ide.editor.data.Messages.getString("MCIChannelDefinePanel.Channel_Session_Data_List__8")); //$NON-NLS-1$
        sessionDataPanel = new DataDicSelectPanel(tabFolder, true, true, SWT.NONE);
        sessionDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        dataTabItem.setControl(sessionDataPanel);
        // Unlike the root panel, data here may use either the "common" or the "session" access
        // mode, and no dictionary drop target is registered.
        sessionDataPanel.setAccessMode(new String[] { "common", "session" });

        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(com.obmerex.ide.editor.data.Messages.getString("MCIChannelDefinePanel.Service_reference_2")); //$NON-NLS-1$
        servicePanel = new RefServicePanel(tabFolder, true, SWT.NONE);
        servicePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        tabItem.setControl(servicePanel);
    }
    
    /**
     * The node must not be null, since it is used at once. The "sessionDatas" child is passed on
     * as found, even when absent. "refServices" is created and added to the node if it is missing,
     * so the service panel always gets a real node.
     */
    public void setXMLContent(XMLNode node){
        sessionDataPanel.setDataXMLNode(node.getChild("sessionDatas"));
        XMLNode refSvcNode = node.getChild("refServices");
        if(refSvcNode == null){
            refSvcNode = new XMLNode();
            refSvcNode.setNodeName("refServices");
            node.add(refSvcNode);
        }
        servicePanel.setRefServiceNode(refSvcNode);
    }
    
    public void setDataEditorProfile(EditorProfile profile) {
        dataProfile = profile;
        sessionDataPanel.setDataDictionaryEditorProfile(dataProfile);
    }

    public void setDataDictionary(XMLNode node) {
        dataDictionary = node;
        sessionDataPanel.setDataDictionary(dataDictionary);
    }
    
    public void setServiceProfile(EditorProfile profile) {
        serviceProfile = profile;
        servicePanel.setServiceProfile(serviceProfile);
    }

    public void setServiceNode(XMLNode node) {
        serviceNode = node;
        servicePanel.setServiceNode(serviceNode);
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Empty override so SWT allows this Composite subclass outside its own package.
     */
    protected void checkSubclass() {
    }
}
