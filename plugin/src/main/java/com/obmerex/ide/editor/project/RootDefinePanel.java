/*
 * Builds a two-tab SWT panel that edits the shared data and service references of a root XML node,
 * handing each tab to an existing editor panel. The constructor creates both tabs. setXMLContent
 * then gives each panel its child node, creating "datas" and "refServices" when they are absent.
 * The profile, dictionary, service and root-path setters pass their value straight to the matching
 * panel.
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

public class RootDefinePanel extends Composite {

    private DataDicSelectPanel sessionDataPanel;
    private RefServicePanel servicePanel;
    private EditorProfile dataProfile;
    private XMLNode dataDictionary;
    private EditorProfile serviceProfile;
    private XMLNode serviceNode;
    private XMLNode xmlContent;
    
    /**
     * FillLayout lets the tab folder fill the whole panel; each tab's control must be a child of
     * the tab folder for setControl to accept it.
     */
    public RootDefinePanel(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new FillLayout());
        TabFolder tabFolder = new TabFolder(this, SWT.NONE);
        TabItem dataTabItem = new TabItem(tabFolder, SWT.NONE);
        dataTabItem.setText("公共节点数据");
        sessionDataPanel = new DataDicSelectPanel(tabFolder, true, false, SWT.NONE);
        sessionDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        dataTabItem.setControl(sessionDataPanel);
        // Data here is limited to the "common" access mode, and only this panel registers a drop
        // target for dictionary entries.
        sessionDataPanel.setAccessMode(new String[] { "common" });
        sessionDataPanel.creatDictDropTarget();

        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("公共节点服务");
        servicePanel = new RefServicePanel(tabFolder, false, SWT.NONE);
        servicePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        tabItem.setControl(servicePanel);
    }
    
    /**
     * A null node is stored and the method returns early, so both panels keep whatever nodes they
     * were given before.
     */
    public void setXMLContent(XMLNode node){
        xmlContent = node;
        if(node == null)
            return;
        XMLNode datas = xmlContent.getChild("datas");
        // A missing child is created and added to the given node, so this call changes the model:
        // afterwards the node always has both "datas" and "refServices".
        if(datas == null){
            datas = new XMLNode();
            datas.setNodeName("datas");
            node.add(datas);
        }
        sessionDataPanel.setDataXMLNode(datas);
        XMLNode refSvcNode = xmlContent.getChild("refServices");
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

    public void setRootPath(String rootPath) {
        servicePanel.setRootPath(rootPath);
    }
    
    public void dispose() {
        super.dispose();
    }

    /**
     * Left empty because SWT's subclass check otherwise rejects Composite subclasses outside its
     * own package.
     */
    protected void checkSubclass() {
    }
}
