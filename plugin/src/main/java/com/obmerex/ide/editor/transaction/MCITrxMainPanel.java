/*
 * Edits one transaction definition, held as an XMLNode tree, through six tabs: the transaction's
 * own fields, its data items, its flow, host access, services and formats. The setters before the
 * constructor hand shared profiles, dictionaries and common nodes to the child panels that need
 * them. setTrxNode then binds a transaction node: it fills the widgets, passes the node to the
 * child panels, and creates any missing "datas", "services" and "formats" children. After that,
 * widget listeners write each user edit straight back into that node. Through DataProvider, the
 * host access and formats panels read the transaction's data items back from this panel.
 */
package com.obmerex.ide.editor.transaction;

import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectPanel;
import com.obmerex.ide.editor.flow.TrxFlowPanel;
import com.obmerex.ide.editor.format.FormatsEditPanel;
import com.obmerex.ide.editor.service.ServiceMainPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileWriter;
import java.util.Vector;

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

/**
 * Acts as the DataProvider for its own host access and formats tabs, so they can see the data
 * items defined in the data tab.
 */
public class MCITrxMainPanel extends Composite implements DataProvider {

    private Text documentText;

    private Text trxNameText;

    private Text trxCodeText;

    private XMLNode dataDictionary;

    private XMLNode hostSettings;

    private XMLNode channelSettings;

    private XMLNode packageTypeNode;

    /**
     * The transaction being edited. Every widget listener below writes into it, so setTrxNode must
     * run before the user can edit any field.
     */
    XMLNode                  trxNode;

    /**
     * The transaction's "datas" child, set by setTrxNode. getDatas reads it, so it stays null
     * until a transaction is bound.
     */
    private XMLNode                 datasNode;

    private EditorProfile           dataEditorProfile;

    private TrxFlowPanel            trxFlowPanel;

    private HostAccessPanel         hostAccessPanel;

    private DataDicSelectPanel      dataDicSelectPanel;

    private ServiceMainPanel        serviceMainPanel;

    private FormatsEditPanel        fmtPanel;
    
    /**
     * The label and the combo are shown only while the non-session checkbox is ticked; the
     * checkbox listener and setTrxNode both switch their visibility.
     */
    Label chainToLabel;
    
    Combo channelSellectCombo;
    
    Button nonSessionButton;

    /**
     * Kept here and also forwarded to the flow panel, which is the only child that receives it.
     */
    private XMLNode externResourceNode;

    public void setFunctionProfile( EditorProfile profile ) {
        trxFlowPanel.setFunctionProfile( profile );
    }

    public void setFunctionNode( XMLNode node ) {
        trxFlowPanel.setFunctionNode( node );
    }

    public void setFlowEditorProfile( EditorProfile profile ) {
        trxFlowPanel.setFlowEditorProfile( profile );
    }

    public void setServiceEditorProfile( EditorProfile profile ) {
        serviceMainPanel.setServiceEditorProfile( profile );
    }

    public void setExternResource( XMLNode value ) {
        this.externResourceNode = value;
        this.trxFlowPanel.setExternResource( value );
    }

    /**
     * Fans the one dictionary profile out to four child panels. The host access panel is not among
     * them, because it gets only the dictionary itself in setDataDictionary.
     */
    public void setDataDictionaryEditorProfile( EditorProfile profile ) {
        dataEditorProfile = profile;
        dataDicSelectPanel.setDataDictionaryEditorProfile( profile );
        serviceMainPanel.setDataEditorProfile( profile );
        trxFlowPanel.setDataEditorProfile( profile );
        fmtPanel.setDataDictionaryEditorProfile( profile );
    }

    /**
     * Passes the same dictionary node to all five child panels, so every tab resolves data items
     * against one shared tree.
     */
    public void setDataDictionary( XMLNode node ) {
        this.dataDictionary = node;
        hostAccessPanel.setDataDictionary( dataDictionary );
        dataDicSelectPanel.setDataDictionary( dataDictionary );
        serviceMainPanel.setDataDictionary( dataDictionary );
        trxFlowPanel.setDataDictionary( dataDictionary );
        fmtPanel.setDataDictionary( dataDictionary );
    }

    public void setRootPath( String value ) {
        serviceMainPanel.setRootPath( value );
    }

    public void setStateEditorProfile( EditorProfile profile ) {
        trxFlowPanel.setStateEditorProfile( profile );

    }

    public void setCommonStates( XMLNode states ) {
        trxFlowPanel.setCommonStates( states );
    }

    public void setCommonStateMachine( XMLNode node ) {
        trxFlowPanel.setCommonStateMachine( node );
    }

    public void setStateMachineEditorProfile( EditorProfile profile ) {
        trxFlowPanel.setStateMachineEditorProfile( profile );

    }

    public void setCommonServiceNode( XMLNode node ) {
        serviceMainPanel.setCommonServiceNode( node );
        trxFlowPanel.setCommonServiceNode( node );
    }
    
    /**
     * 設置主機連絡訊息節點內容
     */
    public void setHostSettings(XMLNode node) {
        hostSettings = node;
        hostAccessPanel.setHostSettings( node );
    }
    
    /**
     * 設置封包類型節點內容
     */
    public void setPackageTypeNode(XMLNode node) {
        packageTypeNode = node;
        hostAccessPanel.setPackageTypeSettings( node );
        // The formats panel gets the package types too, so host access and formats both work from
        // the same package type settings.
        fmtPanel.setPkgTypeXMLNode( node );
    }

    /**
     * Builds every tab and child panel up front, so each forwarding setter above can only be
     * called after construction. No transaction is bound yet at this point.
     */
    public MCITrxMainPanel( Composite parent, int style ) {
        super( parent, style );
        setLayout( new FillLayout() );
        TabFolder tabFolder = new TabFolder( this, SWT.NONE );

        final TabItem tabItem1 = new TabItem( tabFolder, SWT.NONE );
        tabItem1.setText( Messages.getString("MCITrxMainPanel.Transaction_Defines_1") );

        final Composite composite = new Composite( tabFolder, SWT.NONE );
        GridLayout gridLayout = new GridLayout();
        // Four columns make the first two rows: code label, code, name label and name; then the
        // checkbox (span 2), chain label and channel combo. The rows below span all four columns.
        gridLayout.numColumns = 4;
        composite.setLayout( gridLayout );
        tabItem1.setControl( composite );

        final Label label = new Label( composite, SWT.NONE );
        label.setText( Messages.getString("MCITrxMainPanel.TransactionCode__2") );

        trxCodeText = new Text( composite, SWT.BORDER );
        GridData gridData = new GridData();
        trxCodeText.setLayoutData( gridData );
        trxCodeText.addModifyListener( new ModifyListener() {

            @Override
            public void modifyText( ModifyEvent e ) {
                // An empty field passes null instead of an empty string, so a cleared code is not
                // stored as trxCode="".
                if ( trxCodeText.getText().length() > 0 ) {
                    trxNode.setAttrValue( "trxCode", trxCodeText.getText() );
                } else {
                    trxNode.setAttrValue( "trxCode", null );
                }
            }
        } );

        final Label label_1 = new Label( composite, SWT.NONE );
        label_1.setText( Messages.getString("MCITrxMainPanel.TransactionName__5") );

        trxNameText = new Text( composite, SWT.BORDER );
        GridData gridData_1 = new GridData( GridData.FILL_HORIZONTAL );
        trxNameText.setLayoutData( gridData_1 );
        // Same rule as the code field: empty text becomes a null trxName.
        trxNameText.addModifyListener( new ModifyListener() {

            @Override
            public void modifyText( ModifyEvent e ) {
                if ( trxNameText.getText().length() > 0 ) {
                    trxNode.setAttrValue( "trxName", trxNameText.getText() );
                } else {
                    trxNode.setAttrValue( "trxName", null );
                }
            }
        } );
        
        // 非會期交易設置
        nonSessionButton = new Button(composite, SWT.CHECK);
        // Span 2 makes the checkbox fill two cells, which leaves the chain label and combo in the
        // last two columns of this row.
        GridData gridData_5 = new GridData();
        gridData_5.horizontalSpan = 2;
        nonSessionButton.setLayoutData(gridData_5);
        nonSessionButton.setText(Messages.getString("MCITrxMainPanel.nonSessionTrxButtonLabel")); //$NON-NLS-1$
        
        // 連結通道
        chainToLabel = new Label(composite, SWT.NONE);
        chainToLabel.setText(Messages.getString("MCITrxMainPanel.chainToLabel")); //$NON-NLS-1$
        
        channelSellectCombo = new Combo(composite, SWT.READ_ONLY);
        // Because the combo is READ_ONLY, the user can only pick a listed item, and the chosen
        // item text is stored as chainedChannelId.
        channelSellectCombo.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
                trxNode.setAttrValue("chainedChannelId", channelSellectCombo.getText()); //$NON-NLS-1$
            };
        });
        GridData gridData_6 = new GridData(GridData.FILL_HORIZONTAL);
        channelSellectCombo.setLayoutData(gridData_6);
        
        // Attached after the combo exists, because it toggles the combo. It writes the literal
        // strings "true" and "false", which setTrxNode compares against "true" when a transaction
        // is loaded.
        nonSessionButton.addSelectionListener(new SelectionAdapter(){

            public void widgetSelected(SelectionEvent e) {
                if (nonSessionButton.getSelection()) {
                    trxNode.setAttrValue("nonSessionTrx", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                    chainToLabel.setVisible(true);
                    channelSellectCombo.setVisible(true);
                } else {
                    trxNode.setAttrValue("nonSessionTrx", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                    chainToLabel.setVisible(false);
                    channelSellectCombo.setVisible(false);
                }
            }
        });

        final Label label_7 = new Label( composite, SWT.NONE );
        GridData gridData_8 = new GridData();
        gridData_8.horizontalSpan = 4;
        label_7.setLayoutData( gridData_8 );
        label_7.setText( Messages.getString("MCITrxMainPanel.Document__11") );

        documentText = new Text( composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL );
        GridData gridData_9 = new GridData( GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING );
        // A fixed 120-pixel height keeps the multi-line document field from taking all the
        // vertical space, which is left to the property panel below through FILL_BOTH.
        gridData_9.heightHint = 120;
        gridData_9.horizontalSpan = 4;
        documentText.setLayoutData( gridData_9 );
        documentText.addModifyListener( new ModifyListener() {

            @Override
            public void modifyText( ModifyEvent e ) {
                // Unlike the code and name fields, empty text is stored as it is, with no null
                // substitution.
                trxNode.setDocument( documentText.getText() );
            }
        } );

        final Label label_2 = new Label( composite, SWT.NONE );
        GridData gridData_2 = new GridData();
        gridData_2.horizontalSpan = 4;
        label_2.setLayoutData( gridData_2 );
        label_2.setText( Messages.getString("MCITrxMainPanel.Aditional_Properties__1") );

        EditorBeanPropertyPanel trxPropertyPanel = new EditorBeanPropertyPanel( composite, SWT.NONE );
        GridData gridData_3 = new GridData( GridData.FILL_BOTH );
        gridData_3.horizontalSpan = 4;
        trxPropertyPanel.setLayoutData( gridData_3 );

        final TabItem tabItem = new TabItem( tabFolder, SWT.NONE );
        tabItem.setText( Messages.getString("MCITrxMainPanel.Transaction_Data_14") );

        dataDicSelectPanel = new DataDicSelectPanel( tabFolder, true, true, SWT.NONE );
        tabItem.setControl( dataDicSelectPanel );
        // Limits the data tab to the three access modes listed here.
        dataDicSelectPanel.setAccessMode( new String[]{"common", "session", "private"} );

        final TabItem tabItem_1 = new TabItem( tabFolder, SWT.NONE );
        tabItem_1.setText( Messages.getString("MCITrxMainPanel.Trx_Flow_define_15") );

        trxFlowPanel = new TrxFlowPanel( tabFolder, SWT.NONE );
        tabItem_1.setControl( trxFlowPanel );

        final TabItem tabItem_2 = new TabItem( tabFolder, SWT.NONE );
        tabItem_2.setText( Messages.getString("MCITrxMainPanel.HostAccess_16") );

        hostAccessPanel = new HostAccessPanel( tabFolder, SWT.NONE );
        tabItem_2.setControl( hostAccessPanel );

        // The host access panel calls back into getDatas, so it gets data only once setTrxNode has
        // set datasNode.
        hostAccessPanel.setDataProvider( this );

        final TabItem tabItem_3 = new TabItem( tabFolder, SWT.NONE );
        tabItem_3.setText( Messages.getString("MCITrxMainPanel.Services_17") );
        serviceMainPanel = new ServiceMainPanel( tabFolder, SWT.NONE, null );
        tabItem_3.setControl( serviceMainPanel );

        final TabItem tabItem_10 = new TabItem( tabFolder, SWT.NONE );
        tabItem_10.setText( Messages.getString("MCITrxMainPanel.Formats_1") );

        fmtPanel = new FormatsEditPanel( tabFolder, SWT.NONE );
        tabItem_10.setControl( fmtPanel );
        // Also gets this panel as its provider, like the host access panel.
        fmtPanel.setDataProvider( this );
    }

    /**
     * Runs the Composite disposal first, then disposes the two text fields as well.
     */
    public void dispose() {
        super.dispose();
        this.trxNameText.dispose();
        this.trxCodeText.dispose();
    }

    protected void checkSubclass() {
        // just for subclass, check pass always.
    }

    public void setCommonFlowNode( XMLNode flowNode ) {
        trxFlowPanel.setCommonFlowNode( flowNode );
    }
    
    /**
     * 設置通道設定節點內容
     */
    public void setChannelsSettingsNode(XMLNode node) {
        channelSettings = node;
        // Only stores the channel settings; the combo gets the single fixed entry "Root" each time
        // this is called, and no entries come from the node.
        channelSellectCombo.add("Root"); //$NON-NLS-1$
    }

    /**
     * Binds a transaction to the whole editor. trxNode is assigned first because setText fires the
     * ModifyListeners above, which write into trxNode. Attributes that are missing leave the
     * widget's current text unchanged.
     */
    public void setTrxNode( XMLNode node ) {
        trxNode = node;
        if ( node.getAttrValue( "trxCode" ) != null ) {
            // setText fires the modify listener, which writes the same value back into trxCode.
            // The round trip leaves the node unchanged.
            trxCodeText.setText( node.getAttrValue( "trxCode" ) );
        }

        if ( node.getAttrValue( "trxName" ) != null ) {
            trxNameText.setText( node.getAttrValue( "trxName" ) );
        }
        
        // Only the exact string "true" counts as non-session. For example, a value of "TRUE" or a
        // missing attribute goes to the else branch and hides the chain widgets.
        if ("true".equals(node.getAttrValue("nonSessionTrx"))) {
            nonSessionButton.setSelection(true);
            chainToLabel.setVisible(true);
            channelSellectCombo.setVisible(true);
            String chainedChannelId = node.getAttrValue("chainedChannelId"); //$NON-NLS-1$
            if (chainedChannelId != null) {
                // On a READ_ONLY combo, SWT sets this text only if it matches an existing item, so
                // a channel id other than the listed items shows no selection.
                channelSellectCombo.setText(chainedChannelId);
            }
        } else {
            chainToLabel.setVisible(false);
            channelSellectCombo.setVisible(false);
        }

        // 取得交易说明
        if ( node.getDocument() != null ) {
            documentText.setText( node.getDocument() );
        }

        // The host and flow panels receive the transaction before the child nodes are ensured, so
        // they see the node as loaded.
        hostAccessPanel.setTrxNode( node );

        trxFlowPanel.setTrxNode( node );

        // Creates and attaches an empty "datas" child if it is absent, so getDatas and the data
        // tab always have a node once a transaction is bound. Loading a transaction therefore
        // changes it even before the user edits anything.
        datasNode = trxNode.getChild( "datas" );
        if ( datasNode == null ) {
            datasNode = new XMLNode();
            datasNode.setNodeName( "datas" );
            trxNode.add( datasNode );
        }

        XMLNode svcNode = trxNode.getChild( "services" );
        if ( svcNode == null ) {
            svcNode = new XMLNode();
            svcNode.setNodeName( "services" );
            trxNode.add( svcNode );
        }

        // The services panel gets both the transaction itself and its "services" child, which has
        // been created just above if it was missing.
        serviceMainPanel.setSelfDefineNode( trxNode );
        serviceMainPanel.setServiceXMLNode( svcNode );
        dataDicSelectPanel.setDataXMLNode( datasNode );

        XMLNode fmtsNode = trxNode.getChild( "formats" );
        if ( fmtsNode == null ) {
            fmtsNode = new XMLNode();
            fmtsNode.setNodeName( "formats" );
            trxNode.add( fmtsNode );
        }
        // Same ensure-then-bind pattern for "formats" as for "datas" and "services".
        fmtPanel.setFormatSettings( fmtsNode );
    }

    /**
     * Standalone test frame. It loads profiles and sample XML, shows the editor until the window
     * closes, then writes the edited transaction to disk.
     */
    public static void main( String[] argv ) {
        Display display = new Display();
        Shell shell = new Shell( display );
        shell.setLayout( new FillLayout() );
        shell.setText( Messages.getString("MCITrxMainPanel.MCI_Transaction_Define_Test_Frame_30") );

        MCITrxMainPanel test = new MCITrxMainPanel( shell, SWT.BORDER );

        XMLNode trxNode = null;
        try {
            // Profile loading uses ProfileObjectMaker to build EditorProfile objects. The plain
            // XML files below use XMLElementObjectMaker to build XMLNode trees instead.
            String fileName = "/profiles/dataDictionaryEditorProfile.xml";
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker( new ProfileObjectMaker() );
            EditorProfile profile = (EditorProfile) xmlLoader.loadXMLFile( fileName );
            test.setDataDictionaryEditorProfile( profile );

            profile = (EditorProfile) xmlLoader.loadXMLFile( "/profiles/srvActionProfile.xml" );
            test.setFlowEditorProfile( profile );

            profile = (EditorProfile) xmlLoader.loadXMLFile( "/profiles/srvServiceProfile.xml" );
            test.setServiceEditorProfile( profile );

            XMLLoader xmlLoader1 = new XMLLoader();
            xmlLoader1.addObjectMaker( new XMLElementObjectMaker() );

            XMLNode node = (XMLNode) xmlLoader1.loadXMLFile( "/dataDictionary.xml" );
            test.setDataDictionary( node );

            XMLLoader xmlLoader2 = new XMLLoader();
            xmlLoader2.addObjectMaker( new XMLElementObjectMaker() );

            XMLNode flowNode = (XMLNode) xmlLoader2.loadXMLFile( "/serverFlow.xml" );
            test.setCommonFlowNode( flowNode );

            XMLNode hostSettingsNode = (XMLNode) xmlLoader2.loadXMLFile( "/profiles/hostProfiles.xml" );
            test.setHostSettings( hostSettingsNode );
            
            // Any exception up to this point is only printed. The window still opens with whatever
            // has been set so far.
            trxNode = (XMLNode) xmlLoader2.loadXMLFile( "/MCITransaction.xml" );

            test.setTrxNode( trxNode );

        } catch ( Exception e ) {
            e.printStackTrace();
        }
        test.layout();
        shell.open();

        while ( !shell.isDisposed() ) {
            if ( !display.readAndDispatch() )
                display.sleep();
        }
        display.dispose();
        // Nothing is saved if the transaction file failed to load. If loading succeeded but a
        // later step threw, the node is still written out.
        if ( trxNode == null )
            return;

        StringBuffer strBuf = new StringBuffer();
        // Serialises the edited tree starting at indent level 0, so edits made in the window are
        // reflected in the file.
        trxNode.toXMLContent( 0, strBuf );
        try {
            // Writes to MCITransaction.xml in the process's working directory, not the location
            // the transaction was loaded from.
            FileWriter fw = new FileWriter( "MCITransaction.xml" );
            fw.write( strBuf.toString() );

            fw.close();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the children of the "datas" node, so edits in the data tab are what the host access
     * and formats panels see. Requires setTrxNode to have run first.
     */
    public Vector getDatas() {
        return datasNode.getChilds();
    }

    /**
     * Passes editor focus only to the flow panel; no other tab is notified.
     */
    public void editorFocusGained() {
        this.trxFlowPanel.editorFocusGained();
    }
}
