/*
 * An SWT tabbed editor for one business transaction held as an XMLNode, with general, data,
 * operations, services and data package sheets. The constructor builds every child panel, and the
 * setters then pass shared profiles, the data dictionary and channel settings down to them.
 * setTrxNode binds the transaction node, fills the general fields and hands the node's "datas",
 * "services" and "formats" children to the matching panels, creating any that are missing. The
 * general-sheet listeners write each edit straight back into trxNode, so setTrxNode must run
 * before the user edits anything. The class also acts as the DataProvider that the flow and format
 * panels query for the transaction's data list.
 */
package com.obmerex.ide.editor.business;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.format.FormatsEditPanel;
import com.obmerex.ide.editor.service.ServiceMainPanel;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editor.transaction.HostAccessPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class EMPBusinessMainPanel extends Composite implements DataProvider{
    
	public IProject project = null;
    private Text documentText;
    private Text trxNameText;
    private Text trxCodeText;
    /**
     * Index of the tab last selected. It stays 0 until setSelectPage sets it, and afterwards
     * follows tab clicks through the listener that method installs.
     */
    int curPageIdx = 0;
    TabFolder tabFolder = null;
    private XMLNode dataDictionary;
    private XMLNode hostSettings;
    private XMLNode channelSettings;
    private XMLNode packageTypeNode;
    /**
     * The transaction being edited. Every listener on the general sheet writes into it, so it must
     * be non-null before any field, checkbox or combo fires.
     */
    XMLNode trxNode;
    private XMLNode datasNode;
    private EditorProfile dataEditorProfile;
    private BusinessFlowPanel trxFlowPanel;
    private HostAccessPanel hostAccessPanel;
    private BusinessDataPanel bizDataDefPanel;
    private ServiceMainPanel serviceMainPanel;
    private FormatsEditPanel fmtPanel;
    Label chainToLabel;
    Combo channelSellectCombo;
    Button nonSessionButton;
    private String bizGrup;
    private XMLNode externResourceNode;
    
    public void setFunctionProfile(EditorProfile profile){
        trxFlowPanel.setFunctionProfile(profile);
    }
    
    public void setFunctionNode(XMLNode node) {
        trxFlowPanel.setFunctionNode(node);
    }
    
    public void setFlowEditorProfile(EditorProfile profile){
        trxFlowPanel.setFlowEditorProfile(profile);
    }
    
    public void setServiceEditorProfile(EditorProfile profile){
        serviceMainPanel.setServiceEditorProfile(profile);
    }
    
    public void setExternResource(XMLNode value) {
        externResourceNode = value;
        trxFlowPanel.setExternResource(value);
    }
    
    /**
     * Fans the profile out to the data, services, operations and data package panels, so all four
     * edit data entries against the same profile.
     */
    public void setDataDictionaryEditorProfile(EditorProfile profile){
        dataEditorProfile = profile;
        bizDataDefPanel.setDataDictionaryEditorProfile(profile);
        serviceMainPanel.setDataEditorProfile(profile);
        trxFlowPanel.setDataEditorProfile(profile);
        fmtPanel.setDataDictionaryEditorProfile(profile);
    }
    
    /**
     * Passes the same dictionary node to the four panels that resolve data references, so edits
     * made in one panel are seen by the others through the shared node.
     */
    public void setDataDictionary(XMLNode node){
        dataDictionary = node;
        bizDataDefPanel.setDataDictionary(node);
        serviceMainPanel.setDataDictionary(node);
        trxFlowPanel.setDataDictionary(node);
        fmtPanel.setDataDictionary(node);
    }
    
    public void setRootPath(String value) {
        serviceMainPanel.setRootPath(value);
    }
    
    public void setStateEditorProfile(EditorProfile profile){
         
    }
    
    public void setCommonStates(XMLNode states){
         
    }

	public void setCommonStateMachine(XMLNode node) {
		
	}

	public void setStateMachineEditorProfile(EditorProfile profile) {
		
	}
    
    public void setCommonServiceNode(XMLNode node){
        serviceMainPanel.setCommonServiceNode(node);
        trxFlowPanel.setCommonServiceNode(node);
    }
    
    public void setHostSettings(XMLNode node) {
        hostSettings = node;
    }
    
    public void setPackageTypeNode(XMLNode node){
        packageTypeNode = node;
        fmtPanel.setPkgTypeXMLNode(node);
    }
    
    
    /**
     * Builds all five tabs in fixed order: general 0, data 1, operations 2, services 3, data
     * package 4. setSelectPage depends on this order.
     */
    public EMPBusinessMainPanel(Composite parent, int style,IProject project,String bizGrup) {
        super(parent,style);
        this.project = project;
        this.bizGrup = bizGrup;
        this.setLayout(new FillLayout());

        tabFolder = new TabFolder(this,SWT.NONE);
        // for the general sheet
        TabItem tabItem1 = new TabItem(tabFolder,SWT.NONE);
        // The general sheet uses a four-column grid. Row one holds code label, code text, name
        // label and name text. Row two holds the checkbox spanning two cells, the chain label and
        // the channel combo. The later rows span all four columns.
        tabItem1.setText(Messages.getString("EMPBusinessMainPanel.generalLabel"));//$NON-NLS-1$
        Composite composite = new Composite(tabFolder,SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 4;
        composite.setLayout(gridLayout);
        tabItem1.setControl(composite);

        Label label = new Label(composite,SWT.NONE);
        label.setText(Messages.getString("EMPBusinessMainPanel.Business_ID"));//$NON-NLS-1$

        trxCodeText = new Text(composite,SWT.BORDER);
        GridData gridData= new GridData();
        trxCodeText.setLayoutData(gridData);
        trxCodeText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // An empty field stores null instead of an empty string. For example, clearing the
                // code sets trxCode to null, not "".
                if (trxCodeText.getText().length() >0)
                {
                    trxNode.setAttrValue("trxCode",trxCodeText.getText());//$NON-NLS-1$
                }
                else
                    trxNode.setAttrValue("trxCode",null);//$NON-NLS-1$
            }

        });

        Label label_1 = new Label(composite,SWT.NONE);
        label_1.setText(Messages.getString("EMPBusinessMainPanel.Business_Name"));//$NON-NLS-1$

        trxNameText = new Text(composite,SWT.BORDER);
        GridData gridData_1 = new GridData(GridData.FILL_HORIZONTAL);
        trxNameText.setLayoutData(gridData_1);
        trxNameText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // Same rule as the code field: an empty name is stored as null.
                if (trxNameText.getText().length() > 0)
                    trxNode.setAttrValue("trxName",trxNameText.getText());//$NON-NLS-1$
                else
                    trxNode.setAttrValue("trxName",null);//$NON-NLS-1$
            }

        });

        nonSessionButton = new Button(composite,SWT.CHECK);
        GridData gridData_5 = new GridData();
        gridData_5.horizontalSpan = 2;
        nonSessionButton.setLayoutData(gridData_5);
        nonSessionButton.setText(Messages.getString("MCITrxMainPanel.nonSessionTrxButtonLabel"));

        chainToLabel = new Label(composite,SWT.NONE);
        chainToLabel.setText(Messages.getString("MCITrxMainPanel.chainToLabel"));

        channelSellectCombo = new Combo(composite,SWT.READ_ONLY);
        // The read-only combo's text is one of the entries added by setChannelsSettingsNode,
        // either "Root" or a channel id. It is written as chainedChannelId.
        channelSellectCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                trxNode.setAttrValue("chainedChannelId",channelSellectCombo.getText());//$NON-NLS-1$
            }

        });
        GridData gridData_6 = new GridData(GridData.FILL_HORIZONTAL);
        channelSellectCombo.setLayoutData(gridData_6);

        // toggles the non-session flag and the chained channel selection
        nonSessionButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Checking sets nonSessionTrx to "true" and shows the chain controls. Unchecking
                // stores null and hides them but leaves chainedChannelId as it was.
                if (nonSessionButton.getSelection()) {
                    trxNode.setAttrValue("nonSessionTrx","true");//$NON-NLS-1$ //$NON-NLS-2$
                    chainToLabel.setVisible(true);
                    channelSellectCombo.setVisible(true);
                } else {
                    trxNode.setAttrValue("nonSessionTrx",null);//$NON-NLS-1$
                    chainToLabel.setVisible(false);
                    channelSellectCombo.setVisible(false);
                }
            }

        });

        Label label_7 = new Label(composite,SWT.NONE);
        GridData gridData_8 = new GridData();
        gridData_8.horizontalSpan = 4;
        label_7.setLayoutData(gridData_8);
        label_7.setText(Messages.getString("MCITrxMainPanel.Document__11"));//$NON-NLS-1$

        documentText = new Text(composite,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        GridData gridData_9 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        gridData_9.heightHint = 120;
        gridData_9.horizontalSpan = 4;
        documentText.setLayoutData(gridData_9);
        // Every keystroke in the document area replaces the node's document text.
        documentText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                trxNode.setDocument(documentText.getText());
            }

        });

        Label label_2 = new Label(composite,SWT.NONE);
        GridData gridData_2 = new GridData();
        gridData_2.horizontalSpan = 4;
        label_2.setLayoutData(gridData_2);
        label_2.setText(Messages.getString("MCITrxMainPanel.Aditional_Properties__1"));//$NON-NLS-1$

        EditorBeanPropertyPanel trxPropertyPanel = new EditorBeanPropertyPanel(composite,SWT.NONE);
        GridData gridData_3 = new GridData(GridData.FILL_BOTH);
        gridData_3.horizontalSpan = 4;
        trxPropertyPanel.setLayoutData(gridData_3);

        // for Data sheet
        TabItem tabItem = new TabItem(tabFolder,SWT.NONE);
        tabItem.setText(Messages.getString("EMPBusinessMainPanel.Business_Data_Label"));//$NON-NLS-1$
        // The data sheet gets its node later, in setTrxNode, which passes it the "datas" child.
        bizDataDefPanel = new BusinessDataPanel(tabFolder,true,SWT.NONE);
        tabItem.setControl(bizDataDefPanel);
 

        // for Op sheet
        TabItem tabItem_1 = new TabItem(tabFolder,SWT.NONE);
        tabItem_1.setText(Messages.getString("EMPBusinessMainPanel.Business_Operations"));//$NON-NLS-1$
        trxFlowPanel = new BusinessFlowPanel(tabFolder, SWT.NONE);
        tabItem_1.setControl(trxFlowPanel);
        // The flow panel calls back into getDatas through this provider to see the transaction's
        // data entries.
        trxFlowPanel.setDataProvider(this);
        
        TabItem tabItem_3 = new TabItem(tabFolder, SWT.NONE);
        tabItem_3.setText(Messages.getString("EMPBusinessMainPanel.Services"));
        serviceMainPanel = new ServiceMainPanel(tabFolder, SWT.NONE,bizGrup);
        // The project is assigned to the field after construction, so the service panel's
        // constructor runs without it.
        serviceMainPanel.project = this.project;
        tabItem_3.setControl(serviceMainPanel);

        TabItem tabItem_10 = new TabItem(tabFolder,SWT.NONE);
        tabItem_10.setText(Messages.getString("EMPBusinessMainPanel.DataPackage"));
        fmtPanel = new FormatsEditPanel(tabFolder, SWT.NONE);
       
        tabItem_10.setControl(fmtPanel);
        // The format panel uses the same DataProvider callback as the operations sheet.
        fmtPanel.setDataProvider(this);

    }

    public void dispose(){
        super.dispose();
        trxNameText.dispose();
        trxCodeText.dispose();
    }

    protected void checkSubclass(){
        // Disable the check that prevents subclassing of SWT components
    }
    
    public void setCommonFlowNode(XMLNode flowNode){
        trxFlowPanel.setCommonFlowNode(flowNode);
    }
    
    /**
     * Fills the chain combo with "Root" first and then the id of each child named "channel",
     * skipping other children. For example, children channel a, group g and channel b give Root,
     * a, b. Call this before setTrxNode, because setTrxNode selects the stored chained channel by
     * matching it against these entries.
     */
    public void setChannelsSettingsNode(XMLNode node){
        this.channelSettings = node;
        channelSellectCombo.add("Root");//$NON-NLS-1$
        for (int i=0;i<channelSettings.getChilds().size();i++){
            XMLNode aNode = (XMLNode)channelSettings.getChilds().elementAt(i);
            if ("channel".equals(aNode.getNodeName())){ //$NON-NLS-1$
                this.channelSellectCombo.add(aNode.getAttrValue("id"));//$NON-NLS-1$
            }            
        }
        // The same channel settings node is shared by the format, service, data and flow panels.
        fmtPanel.setChannelSettings(node);
        serviceMainPanel.setChannelSettings(node);
        bizDataDefPanel.setChannelSettings(node);
        trxFlowPanel.setChannelSettings(node);
    }
    
    

    public void setTrxNode(XMLNode node){
        // trxNode is assigned first because the setText calls below fire the modify listeners,
        // which write into trxNode. Those writes store the values just read back.
        this.trxNode = node;

        // Missing attributes leave the fields untouched, so values from an earlier node can remain
        // visible.
        if (node.getAttrValue("trxCode") != null) //$NON-NLS-1$
            this.trxCodeText.setText(node.getAttrValue("trxCode"));//$NON-NLS-1$
        if (node.getAttrValue("trxName") != null)
            this.trxNameText.setText(node.getAttrValue("trxName"));//$NON-NLS-1$

        // Only the exact string "true" counts as set. Any other value, or none, hides the chain
        // label and combo.
        if ("true".equals(node.getAttrValue("nonSessionTrx"))){//$NON-NLS-1$ //$NON-NLS-2$
            this.nonSessionButton.setSelection(true);
            this.chainToLabel.setVisible(true);
            this.channelSellectCombo.setVisible(true);
            String chainedChannelId = node.getAttrValue("chainedChannelId");//$NON-NLS-1$
            if (chainedChannelId != null){
                // On a read-only combo, SWT's setText selects the entry with matching text. An id
                // that setChannelsSettingsNode never added is therefore not shown.
                this.channelSellectCombo.setText(chainedChannelId);
            }

        } else {
            this.chainToLabel.setVisible(false);
            this.channelSellectCombo.setVisible(false);
        }

        if (node.getDocument() != null)
            this.documentText.setText(node.getDocument());
        
        // Get or create the "datas" child, so the data sheet and getDatas always see a non-null
        // node. A new child is added to trxNode and becomes part of the saved transaction.
        datasNode = trxNode.getChild("datas");//$NON-NLS-1$
        if (datasNode == null){
            datasNode = new XMLNode();
            datasNode.setNodeName("datas"); //$NON-NLS-1$
            trxNode.add(datasNode);
        }
        
        // Set the service node
        XMLNode svcNode = trxNode.getChild("services");
        if (svcNode==null){
        	svcNode = new XMLNode();
    		svcNode.setNodeName("services");
    		trxNode.add(svcNode);
        }
        serviceMainPanel.setSelfDefineNode(trxNode);
        serviceMainPanel.setServiceXMLNode(svcNode);
        
        this.trxFlowPanel.setSelfDefineNode(node);
        this.trxFlowPanel.setTrxNode(node);
        this.bizDataDefPanel.setDataXMLNode(datasNode);
        // The drop target is created only after the data node is set, so dictionary entries
        // dropped on the data sheet have a node to go into.
        this.bizDataDefPanel.creatDictDropTarget();
        // Any failure while reading the project's data type definition setting is swallowed. The
        // data sheet then keeps whatever type definitions it already had.
        try {
			XMLNode dataType = IDEContent.getSettingNode(project, IDEConstance.DATA_TYPE_DEF_FILE);
			bizDataDefPanel.setDataTypeDefNode(dataType);
		} catch (Exception e) {}
        //Set the format node
        XMLNode fmtsNode = trxNode.getChild("formats");
        if (fmtsNode==null){
        	fmtsNode = new XMLNode();
        	fmtsNode.setNodeName("formats");
        	trxNode.add(fmtsNode);
        }
        fmtPanel.setFormatSettings(fmtsNode);
    }

    /**
     * A standalone test harness. It runs with a null project and a single-space business group,
     * loads the profiles and XML files, then runs the SWT loop until the shell closes. On close it
     * writes the edited transaction to MCITransaction.xml in the working directory.
     */
    public static void main(String[] argv) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setText(Messages.getString("MCITrxMainPanel.MCI_Transaction_Define_Test_Frame_30"));
        // The profile setters below reach child panels that the constructor has just built, so
        // they must follow construction.
        EMPBusinessMainPanel test = new EMPBusinessMainPanel(shell,SWT.BORDER,null," ");
        XMLNode trxNode = null;
        try {
            String  fileName = "/profiles/dataDictionaryEditorProfile.xml";//$NON-NLS-1$
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new ProfileObjectMaker());
            EditorProfile profile = (EditorProfile)xmlLoader.loadXMLFile(fileName);
            test.setDataDictionaryEditorProfile(profile);
            profile=(EditorProfile)xmlLoader.loadXMLFile("/profiles/srvActionProfile.xml");//$NON-NLS-1$
            test.setFlowEditorProfile(profile);
            profile=(EditorProfile)xmlLoader.loadXMLFile("/profiles/srvServiceProfile.xml");
            test.setServiceEditorProfile(profile);

            // Profiles are loaded with ProfileObjectMaker, while data and flow files use
            // XMLElementObjectMaker so that they come back as XMLNode trees.
            XMLLoader xmlLoader1 = new XMLLoader();
            xmlLoader1.addObjectMaker(new XMLElementObjectMaker());
            XMLNode node = (XMLNode)xmlLoader1.loadXMLFile("/dataDictionary.xml"); //$NON-NLS-1$
            test.setDataDictionary(node);

            XMLLoader xmlLoader2 = new XMLLoader();
            xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
            XMLNode  flowNode = (XMLNode)xmlLoader2.loadXMLFile("/serverFlow.xml"); //$NON-NLS-1$
            test.setCommonFlowNode(flowNode);
            XMLNode hostSettingsNode = (XMLNode)xmlLoader2.loadXMLFile("/profiles/hostProfiles.xml");//$NON-NLS-1$
            test.setHostSettings(hostSettingsNode);

            trxNode = (XMLNode)xmlLoader2.loadXMLFile("/MCITransaction.xml");  //$NON-NLS-1$
            test.setTrxNode(trxNode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        test.layout();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }

        display.dispose();
        StringBuffer strBuf = new StringBuffer();
        // If loading failed before the transaction was read, nothing is written.
        if (trxNode == null) return;
        // Serialises the transaction starting at indent level 0 into the buffer, which is then
        // written out in one call.
        trxNode.toXMLContent(0,strBuf);
        try {
            FileWriter fw = new FileWriter("MCITransaction.xml");//$NON-NLS-1$
            fw.write(strBuf.toString());
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.obmerex.ide.editor.transaction.DataProvider#getDatas()
     */
    public Vector getDatas() {
        // Returns the child list of a clone of the "datas" node, not the list held by datasNode
        // itself. It needs setTrxNode to have run first, since datasNode is null until then.
        return ((XMLNode)datasNode.clone()).getChilds();      
    }
    

    /**
     * @see com.obmerex.ide.editor.transaction.DataProvider#editorFocusGained()
     */
    public void editorFocusGained() {
    	
    }

	/**
	 * Reports the tab index kept in curPageIdx. The try block only wraps a field read.
	 */
	public int getSelectPage() {
		int ret=0;
		try{
			ret=curPageIdx;
		}catch(Exception e){
			
		}
		return ret;
	}
	/**
	 * Records and selects the given tab. Index 2 is the operations sheet, so only then is opId
	 * passed to the flow panel to pick that operation. Each call also adds a listener that copies
	 * later tab clicks into curPageIdx. Any exception, such as one from an index outside 0 to 4,
	 * is swallowed.
	 */
	public void setSelectPage(int index,String opId){
		try
		{
			// keeps curPageIdx in sync with the selected tab
			tabFolder.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					curPageIdx = tabFolder.getSelectionIndex();
				}

			});
			curPageIdx = index;
			tabFolder.setSelection(index);
			if(index==2)
			{
				trxFlowPanel.setOp(opId);
			}
		}
		catch(Exception e)
		{
			
		}
	}
}
