/*
 * Wizard that turns the data items chosen on its single page into form markup. When finishing,
 * each chosen item with a label becomes a label node plus an input node: a combobox for a
 * dataCollection and a text field for anything else. The pairs are appended to xmlContentNode,
 * either directly or one row each inside a two-column table. getXMLNodes hands back all appended
 * nodes, and the editor must be a VisualJSPFramePanel.
 */
package com.obmerex.ide.editor.visualWML;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualJsp.VisualJSPFramePanel;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;

public class NewDataOutFormWizard extends ECCIDEWizard {
    private DataOutFormWizardPage definePage;

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        // The page reads the editor while building its controls, so these setters have to run
        // before that happens.
        definePage = new DataOutFormWizardPage("Add dataElement to form...", "Add dataElement to form...", null);
        addPage(definePage);

        definePage.setXMLContent(xmlContentNode);
        definePage.setDataDictionary(dataDictionary);
        definePage.setVisualEditor((VisualJSPFramePanel)editor);
    }

    public IWizardPage getNextPage(IWizardPage page){
        return null;
    }

    public XMLNode getXMLNode(){
        return xmlContentNode;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    public boolean performFinish() {
        // Creates an empty container when none was supplied, because the generated nodes are
        // returned as its children.
        if (xmlContentNode == null){
            xmlContentNode = new XMLNode();
        }
        boolean useTableLayout = definePage.getUseTableLayout();
        Vector datas = definePage.getSelectedData();
        XMLNode tableNode = null;
        // A single table is built, and each accepted item adds one tr holding two td cells.
        if (useTableLayout){
            tableNode = new XMLNode("table");
            xmlContentNode.add(tableNode);
            tableNode.setAttrValue("columns", "2");
        }
        XMLNode trNode = null;
        for (int i = 0; i < datas.size(); i++){
            XMLNode dataNode = (XMLNode)datas.elementAt(i);
            // Text nodes in the selection are skipped.
            if ("#text".equals(dataNode.getNodeName())) continue;
            String refId = dataNode.getAttrValue("refId");
            // A reference is resolved by its last dotted segment in the data dictionary; for
            // example, pkg.customer.name is looked up as name. An item whose reference cannot be
            // found is skipped.
            if (refId != null){
                int idx = refId.lastIndexOf('.');
                if (idx != -1){
                    refId = refId.substring(idx + 1);
                }
                dataNode = dataDictionary.findChildNode(refId);
                if (dataNode == null) continue;
            }
            if (dataNode.getNodeName().equals("dataCollection")){
                String label = dataNode.getAttrValue("label");
                // An item without a label produces no row and no nodes.
                if (label == null) continue;
                if (useTableLayout){
                    trNode = new XMLNode("tr");
                    tableNode.add(trNode);
                }

                VisualJSPFramePanel visualEditor = (VisualJSPFramePanel)editor;
                XMLNode labelNode = new XMLNode("ctp:label");
                labelNode.setAttrValue("name", visualEditor.getObjectName("Label"));
                labelNode.setAttrValue("text", label);
                // The label's dataName is set to the data item's id, which ties the label to the
                // item.
                labelNode.setAttrValue("dataName", dataNode.getAttrValue("id"));
                setDefaultAttr("ctp:label", labelNode);
                if (useTableLayout){
                    XMLNode tdNode = new XMLNode("td");
                    trNode.add(tdNode);
                    tdNode.add(labelNode);
                }else{
                    xmlContentNode.add(labelNode);
                }

                XMLNode textNode = new XMLNode("ctp:combobox");
                // The combobox is bound to the collection through iCollName and gets no name
                // attribute, unlike the text field.
                textNode.setAttrValue("iCollName", dataNode.getAttrValue("id"));
                textNode.setAttrValue("optionSrc", "0");

                setDefaultAttr("ctp:combobox", textNode);
                if (useTableLayout){
                    XMLNode tdNode = new XMLNode("td");
                    trNode.add(tdNode);
                    tdNode.add(textNode);
                }else{
                    xmlContentNode.add(textNode);
                }
            }else{
                String label = dataNode.getAttrValue("label");
                if (label == null) continue;
                if (useTableLayout){
                    trNode = new XMLNode("tr");
                    tableNode.add(trNode);
                }

                VisualJSPFramePanel visualEditor = (VisualJSPFramePanel)editor;
                XMLNode labelNode = new XMLNode("ctp:label");
                labelNode.setAttrValue("name", visualEditor.getObjectName("Label"));
                labelNode.setAttrValue("text", label);
                labelNode.setAttrValue("dataName", dataNode.getAttrValue("id"));
                setDefaultAttr("ctp:label", labelNode);
                if (useTableLayout){
                    XMLNode tdNode = new XMLNode("td");
                    trNode.add(tdNode);
                    tdNode.add(labelNode);
                }else{
                    xmlContentNode.add(labelNode);
                }

                XMLNode textNode = new XMLNode("ctp:text");
                // The text field uses the data item's id both as its name and as its dataName.
                textNode.setAttrValue("name", dataNode.getAttrValue("id"));
                textNode.setAttrValue("dataName", dataNode.getAttrValue("id"));
                setDefaultAttr("ctp:text", textNode);
                if (useTableLayout){
                    XMLNode tdNode = new XMLNode("td");
                    trNode.add(tdNode);
                    tdNode.add(textNode);
                }else{
                    xmlContentNode.add(textNode);
                }
            }
        }
        return true;
    }
    /**
     * Results are read as a list through getXMLNodes, which includes the table node when one was
     * built.
     */
    public boolean isMultiResult(){
        return true;
    }

    public Vector getXMLNodes(){
        return xmlContentNode.getChilds();
    }

}
