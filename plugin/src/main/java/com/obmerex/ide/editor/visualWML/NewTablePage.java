/*
 * Wizard page that asks for a table's row and column counts and builds the matching tr and td node
 * structure. isOK parses both fields into rows and colls, and setValueToXMLNode then writes the
 * structure into a given node. If the counts were never parsed, each defaults to 2.
 */
package com.obmerex.ide.editor.visualWML;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewTablePage extends WizardPage {
    private Text cellPaddingText;
    private Text cellSpaceText;
    private Combo widthTypeCombo;
    private Text widthText;
    private Text collText;
    private Text rowText;

    //xml内容
    private XMLNode xmlContent;
    private XMLNode dataDictionary;
    /**
     * Zero until isOK parses the fields; setValueToXMLNode treats zero as 2.
     */
    private int rows;
    private int colls;

    public NewTablePage(String pageName) {
        super(pageName);
    }

    public NewTablePage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Uses a three-column grid where each text field spans two columns, so each label and its
        // field fill one row.
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        container.setLayout(gridLayout);
        setControl(container);

        Label label = new Label(container, SWT.NONE);
        label.setText("Rows:");

        rowText = new Text(container, SWT.BORDER);
        rowText.setText("2");
        GridData gridData = new GridData();
        gridData.widthHint = 67;
        gridData.horizontalSpan = 2;
        rowText.setLayoutData(gridData);

        Label label_1 = new Label(container, SWT.NONE);
        label_1.setText("Colls:");

        collText = new Text(container, SWT.BORDER);
        collText.setText("2");
        GridData gridData_1 = new GridData();
        gridData_1.widthHint = 58;
        gridData_1.horizontalSpan = 2;
        collText.setLayoutData(gridData_1);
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

    /**
     * Sets the columns attribute and appends the rows. For 3 rows and 2 columns, it adds three tr
     * nodes with two td nodes each; a negative count adds no rows or cells.
     */
    public void setValueToXMLNode(XMLNode node){
        if (colls == 0) colls = 2;
        if (rows == 0) rows = 2;
        node.setAttrValue("columns", String.valueOf(colls));
        for (int i = 0; i < rows; i++){
            XMLNode rowNode = new XMLNode("tr");
            node.add(rowNode);
            for (int k = 0; k < colls; k++){
                XMLNode collNode = new XMLNode("td");
                rowNode.add(collNode);
            }
            // Each row ends with a line-break text node placed inside the tr, after its cells.
            XMLNode brNode = new XMLNode("#text");
            brNode.setTextValue("\r\n");
            rowNode.add(brNode);
        }
    }

    /**
     * Returns false on any text that is not a number. If only the column field fails, rows has
     * already been updated while colls keeps its previous value.
     */
    public boolean isOK(){
        try{
            rows = Integer.parseInt(rowText.getText());
            colls = Integer.parseInt(collText.getText());
            return true;
        }catch(Exception e){
            return false;
        }
    }

    public void setDataDictionary(XMLNode node) {
        dataDictionary = node;
    }
}
