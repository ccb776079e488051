/*
 * Wizard page that lets the user pick data items to put on a form. setVisualEditor must be called
 * before createControl, which reads the data dictionary and the transaction file name from the
 * editor at once. When the transaction file loads and has a "jsps" child, the page collects the
 * data definitions of each referenced service operation and shows them by operation. Otherwise it
 * falls back to a dictionary list of data elements and collections. getSelectedData reads from
 * whichever panel was built, and a checkbox records whether a table layout is wanted.
 */
package com.obmerex.ide.editor.visualWML;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.NewDataDictionaryPanel;
import com.obmerex.ide.editor.visualJsp.VisualJSPFramePanel;
import com.obmerex.ide.editor.visualhtml.HTMLTrxRefOpDataPanel;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DataOutFormWizardPage extends WizardPage {
    //xml内容
    XMLNode xmlContent;
    /**
     * Replaced by the editor's dictionary in createControl, so a value passed to setDataDictionary
     * before then is overwritten.
     */
    private XMLNode dataDictionary;
    private VisualJSPFramePanel visualEditor;
    private HTMLTrxRefOpDataPanel editorPanel = null;
    private NewDataDictionaryPanel dataPanel = null;
    private Button useTableLayoutButton;

    public DataOutFormWizardPage(String pageName) {
        super(pageName);
    }

    public DataOutFormWizardPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        dataDictionary = visualEditor.getDataDictionary();
        String htmlTrxFileName = visualEditor.getHtmlTrxFileName();
        XMLNode node = null;
        if (htmlTrxFileName != null) {
            // Any failure to load the transaction file is swallowed and leaves node null, which
            // selects the dictionary fallback.
            try {
                String rootPath = visualEditor.getRootPath();
                XMLElementObjectMaker maker = new XMLElementObjectMaker();
                XMLLoader loader = new XMLLoader();
                loader.addObjectMaker(maker);

                XMLNode aNode = (XMLNode)loader.loadXMLFile(rootPath + "/" + htmlTrxFileName);
                node = aNode.findChild("jsps");
            }catch(Exception e){
            }
        }
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        container.setLayout(gridLayout);

        useTableLayoutButton = new Button(container, SWT.CHECK);
        useTableLayoutButton.setText("Use table layout");

        setControl(container);

        if (node == null){
            dataPanel = new NewDataDictionaryPanel(container, false, 0, SWT.MULTI | SWT.FULL_SELECTION);
            // Limits the list to dataElement and dataCollection entries.
            dataPanel.setFilterStr("dataElement;dataCollection;");
            dataPanel.setEditorProfile(visualEditor.getDataEditorProfile());
            dataPanel.setDataDictionary(visualEditor.getDataDictionary());
            GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, true);
            dataPanel.setLayoutData(gridData_2);

            return;
        }

        // Parallel lists: the operation code at index i names the datas node at the same index.
        Vector opNames = new Vector(10);
        Vector refDatas = new Vector(10);

        XMLElementObjectMaker maker = new XMLElementObjectMaker();
        XMLLoader loader = new XMLLoader();
        loader.addObjectMaker(maker);

        Vector childs = node.getChilds();
        for (int i = 0; i < childs.size(); i++){
            XMLNode aNode = (XMLNode)childs.elementAt(i);
            // Only refSrvOp children count, and an operation whose file fails to load or has no
            // "datas" child is skipped. For a trxCode of T01, the listed name is T01SrvOp.
            if (aNode.getNodeName().equals("refSrvOp")){
                try{
                    String fileName = aNode.getAttrValue("fileName");
                    fileName = visualEditor.getRootPath() + "/" + fileName;
                    XMLNode opNode = (XMLNode)loader.loadXMLFile(fileName);
                    XMLNode datasNode = opNode.getChild("datas");
                    if (datasNode != null){
                        String opCode = opNode.getAttrValue("trxCode") + "SrvOp";
                        opNames.addElement(opCode);
                        refDatas.addElement(datasNode);
                    }
                }catch(Exception e){
                }
            }
        }

        editorPanel = new HTMLTrxRefOpDataPanel(container, 0, opNames, refDatas, dataDictionary);
        GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, true);
        editorPanel.setLayoutData(gridData_2);
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * The page never moves on, because it is the wizard's only page.
     */
    public boolean canFlipToNextPage(){
        return false;
    }

    public void setXMLContent(XMLNode node){
        xmlContent = node;
    }

    public void setDataDictionary(XMLNode dataDictionary) {
        this.dataDictionary = dataDictionary;
    }

    public void setVisualEditor(VisualJSPFramePanel visualEditor) {
        this.visualEditor = visualEditor;
    }

    /**
     * Returns null when createControl has not run, because neither panel exists yet.
     */
    public Vector getSelectedData(){
        if (editorPanel != null){
            return editorPanel.getSelections();
        }else if (dataPanel != null){
            return dataPanel.getSelectedDatas();
        }
        return null;
    }
    /**
     * Valid only after createControl has built the checkbox.
     */
    public boolean getUseTableLayout(){
        return useTableLayoutButton.getSelection();
    }
}
