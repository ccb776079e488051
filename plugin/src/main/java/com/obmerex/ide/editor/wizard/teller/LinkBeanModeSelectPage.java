/*
 * A wizard page that picks a link point and a link target. The link point is a component and one
 * of its events. The target is either a teller transaction, with optional input and output views,
 * or a formula. createControl fills the component list from the view node, so setXMLContent must
 * be called before the page is built, and setRootPath must be called before the ">>" button is
 * pressed. Each edit calls the container's updateButtons, which makes JFace call
 * canFlipToNextPage. That method copies the widget values into the fields the getters return, so
 * those getters hold the values from its last run. Choosing a .ttx file sets the transaction code
 * and stores its "datas" node for getLinkToDatasNode.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LinkBeanModeSelectPage extends WizardPage   
{
    Text trxCodeText;

    private Combo linkEventSelector;

    private Combo linkComponentSelector;

    Button trxSelectButton;

    Button inViewButton;

    Button outViewButton;

    private String linkOutComponent;

    private String linkOutEvent;

    private String trxCode;

    /**
     * Starts true to match the task radio button, which createControl selects at start; only the
     * two radio listeners change it.
     */
    boolean linkToTrx = true;
    
    /**
     * Stays null until a .ttx file with a "datas" child has been loaded.
     */
    private XMLNode refDataNode;
    
    private String rootPath;
    
    /**
     * Read only inside createControl, so a node set after the controls exist never reaches the
     * component list.
     */
    private XMLNode viewNode;

    
    
    public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
    public LinkBeanModeSelectPage(String pageName) {
        super(pageName);
        
    }
    
    public LinkBeanModeSelectPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    public void createControl(Composite parent) 
    {
    	Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        container.setLayout(layout);
        
        layout.verticalSpacing = 9;
        setControl(container);
        
        Label labelEvent;
        Label labelTrxCode;
        Label labelLinkMode;
        final Button linkToTask;
        final Button linkToFormula;
        GridData gridData;

        labelEvent = new Label(container, SWT.NONE);
        labelEvent.setText(Messages.getString("LinkBeanModeSelectPage.Link_Out_Point__1"));
        // Editable combo, so a name can also be typed in; canFlipToNextPage trims whatever text it
        // holds.
        linkComponentSelector = new Combo(container,SWT.NONE);
        linkComponentSelector.addModifyListener(new ModifyListener(){

            public void modifyText(ModifyEvent e) {
                LinkBeanModeSelectPage.this.getContainer().updateButtons();
            } } );
        
        // "View [Current View]" follows the same "name [type]" pattern as the entries
        // loadXMLContent adds, so trimming it leaves "View".
        if(viewNode!=null) 
        {
        	linkComponentSelector.add("View [Current View]");
        	loadXMLContent(viewNode);
        }
        
        gridData = new GridData();
        gridData.widthHint = 193;
        gridData.horizontalSpan = 2;
        linkComponentSelector.setLayoutData(gridData);

        Label eventLabel = new Label(container,SWT.NONE);
        eventLabel.setText(Messages.getString("LinkBeanModeSelectPage.Link_out_Event__3"));
        linkEventSelector = new Combo(container,SWT.NONE);
        linkEventSelector.setItems(new String[]{"VALUECHANGED", "SELECTED", "OUT", "SELECT", "OPENED", "ALLFIELDOUT",
                "KEYPRESSED", "BEFORESUBMIT", "AFTERSUBMIT", "BEFORECLOSE"});
        linkEventSelector.addModifyListener(new ModifyListener(){

            public void modifyText(ModifyEvent e) {
                LinkBeanModeSelectPage.this.getContainer().updateButtons();
            } } );

        gridData = new GridData();
        gridData.widthHint = 186;
        gridData.horizontalSpan = 2;
        linkEventSelector.setLayoutData(gridData);
        
        linkToTask = new Button(container,SWT.RADIO);
        // SWT fires the selection event on the radio that gets deselected as well, so each radio
        // listener acts only when its own button is now selected.
        linkToTask.addSelectionListener(new SelectionAdapter(){

            public void widgetSelected(SelectionEvent e) {
                if (linkToTask.getSelection()) {
                    trxCodeText.setEnabled(true);
                    trxSelectButton.setEnabled(true);
                    inViewButton.setEnabled(true);
                    outViewButton.setEnabled(true);
                    
                    linkToTrx = true;
                }
            }
        } );
        
        // setSelection does not fire the listener, so the transaction controls keep their default
        // enabled state, which agrees with linkToTrx being true.
        linkToTask.setSelection(true);
        gridData = new GridData();
        gridData.horizontalSpan = 3;
        linkToTask.setLayoutData(gridData);
        linkToTask.setText(Messages.getString("LinkBeanModeSelectPage.Link_to_Task_14"));

        labelTrxCode = new Label(container, SWT.NONE);
        labelTrxCode.setText(Messages.getString("LinkBeanModeSelectPage.Transaction_Code__15"));
        trxCodeText = new Text(container,SWT.BORDER);
        // Setting the text from loadTrxFileInfo also fires this listener, so the buttons refresh
        // after a file is chosen.
        trxCodeText.addModifyListener(new ModifyListener(){

            public void modifyText(ModifyEvent e) {
                LinkBeanModeSelectPage.this.getContainer().updateButtons();
            } 
        });
        trxCodeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        trxSelectButton = new Button(container,SWT.NONE);
        trxSelectButton.addSelectionListener(new SelectionAdapter()
        {
           public void widgetSelected(SelectionEvent e)
           {
                selectLinkTaskCode();
           }
        });
        
        trxSelectButton.setText(">>");
        
        labelLinkMode = new Label(container,SWT.NONE);
        gridData = new GridData();
        gridData.horizontalSpan = 3;
        labelLinkMode.setLayoutData(gridData);
        labelLinkMode.setText(Messages.getString("LinkBeanModeSelectPage.Link_To_Transaction_Mode__17"));
        
        inViewButton = new Button(container,SWT.CHECK);
        inViewButton.setText(Messages.getString("LinkBeanModeSelectPage.Include_Input_View_18"));
        outViewButton = new Button(container,SWT.CHECK);
        outViewButton.setText(Messages.getString("LinkBeanModeSelectPage.Include_Output_View_19"));
        
        linkToFormula = new Button(container,SWT.RADIO);
        linkToFormula.addSelectionListener(new SelectionAdapter(){

            public void widgetSelected(SelectionEvent e) {
                if (linkToFormula.getSelection()) {
                    trxCodeText.setEnabled(false);
                    trxSelectButton.setEnabled(false);
                    inViewButton.setEnabled(false);
                    outViewButton.setEnabled(false);
                    
                    linkToTrx = false;
                }
            }
        });
        
        gridData = new GridData();
        gridData.horizontalSpan = 3;
        linkToFormula.setLayoutData(gridData);
        linkToFormula.setText(Messages.getString("LinkBeanModeSelectPage.Link_To_Formula_20"));
    }
    
    public void dispose() {
        super.dispose();
        
        trxCodeText.dispose();
        linkEventSelector.dispose();
        linkComponentSelector.dispose();
        trxSelectButton.dispose();
        inViewButton.dispose();
        outViewButton.dispose();
    }
    
    /**
     * The next page is allowed only when a component and an event are given, and also a
     * transaction code when linking to a task. In formula mode an empty code is accepted. The
     * checks still run and the fields are still refreshed after one check has failed.
     */
    public boolean canFlipToNextPage() {
        boolean canFlip = true;
        
        linkOutComponent = linkComponentSelector.getText();
        if(linkOutComponent.length() == 0) {
            canFlip = false;
        }
        else
        {
        	// keep only the component name, dropping the " [type]" suffix
        	int idx = linkOutComponent.indexOf(' ');
        	
        	// Example: "amount [Text]" becomes "amount". Text that has no space, such as a
        	// typed-in "amount", is kept whole.
        	if(idx >= 0)
        		linkOutComponent = linkOutComponent.substring(0,idx);
        }
        
        linkOutEvent = linkEventSelector.getText();
        if(linkOutEvent.length() == 0) {
            canFlip = false;
        }
        
        trxCode = trxCodeText.getText();
        if(linkToTrx && trxCode.length() == 0) {
            canFlip = false;
        }
        
        return canFlip;
    }
    
    public String getLinkOutComponent() {
        return linkOutComponent;
    }
    
    public String getLinkOutEvent() {
        return linkOutEvent;
    }
    
    public String getLinkToTrxCode() {
        return trxCode;
    }
    
    public boolean linkToTask() {
        return linkToTrx;
    }
    
    /**
     * A cancelled dialog returns null, and nothing changes. With no root path the dialog opens
     * relative to the working directory, in a different folder from the one used when a root path
     * is set.
     */
    final void selectLinkTaskCode() {
        String opName = null;
        String[] extensions = {"*.ttx" };

        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);

        System.out.println("RootPath:"+rootPath);
        if(rootPath != null)
        	fileDialog.setFilterPath(rootPath+"/designFiles/TellerTrxs");
        else	
        	fileDialog.setFilterPath("./designFiles/MCITrxs");
        fileDialog.setFilterExtensions(extensions);

        String fileName = fileDialog.open();

        if (fileName == null) {
            return;
        }

        loadTrxFileInfo(fileName);
    }
    
    /**
     * Loads a .ttx file. On a missing root or a missing trxCode it reports an error and stops. Any
     * exception reports an error and ends loading, keeping whatever was already set.
     */
    private void loadTrxFileInfo(String filePath)
    {
        try {
                 XMLElementObjectMaker maker = new XMLElementObjectMaker();
                 XMLLoader loader = new XMLLoader();
                 loader.addObjectMaker(maker);

                 XMLNode aNode = (XMLNode) loader.loadXMLFile(filePath);

                 if(aNode == null)
                 {
                    MessageDialog.openError(getShell(), "Error", "Invalide Teller Transaction define file!");
                    return;
                 }

                 String trxCode = aNode.getAttrValue("trxCode");

                 if(trxCode == null)
                 {
                    MessageDialog.openError(getShell(), "Error",
                    "Invalide Teller Transaction define file [trxCode] not defined!");
                    return;
                 }

                 trxCodeText.setText(trxCode);
                 
                 // trxCodeText has already been set at this point. A file that has no "datas"
                 // child therefore still changes the code, but it leaves refDataNode as it was.
                 XMLNode datasNode = aNode.getChild("datas");
                 
                 if(datasNode == null)
                 {
                    MessageDialog.openError(getShell(), "Error",
                    "Invalide Teller Transaction define file [trxCode] not defined!");
                    return;
                 }
                 
                 refDataNode = datasNode;
               } catch (Exception ee) {
                    MessageDialog.openError(getShell(), "Error",
                    "Invalide Teller Transaction define file: " + ee.getMessage());
               }        

    }

	public void setXMLContent(XMLNode node) 
	{
		viewNode = node;
	}
	
	public XMLNode getLinkToDatasNode()
	{
		return refDataNode;
	}
    /**
     * Walks the tree depth first and adds each node as "name [NodeName]", so descendants are
     * listed after their parent. LinkBean, Label and OperationPanel nodes are skipped together
     * with their whole subtrees, because the loop continues before the recursive call.
     */
    private void loadXMLContent(XMLNode rootNode)
    {
   	 Vector childs = rootNode.getChilds();

   	 if (childs == null) {
   		 return;
   	 }
   	 for (int i = 0; i < childs.size(); i++) {
   		 XMLNode aNode = (XMLNode) childs.elementAt(i);
   		 String nodeName = aNode.getNodeName();
   		 
   		 if(nodeName.equals("LinkBean")||nodeName.equals("Label")||nodeName.equals("OperationPanel"))
   			 continue;

   		 linkComponentSelector.add(aNode.getAttrValue("name") + " [" + aNode.getNodeName() + "]");

   		 loadXMLContent(aNode);
   	 }
    }
    
	/**
	 * This reads the checkbox directly rather than a cached field, so it works only while the
	 * controls exist.
	 */
	public boolean getHaveInView()
	{
		return inViewButton.getSelection();
	}
	
	public boolean getHaveOutView()
	{
		return outViewButton.getSelection();
	}
}
