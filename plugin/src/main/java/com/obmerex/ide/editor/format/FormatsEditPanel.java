/*
 * An SWT panel for editing a list of format definitions, each stored as a child element of an
 * XMLNode supplied through setFormatSettings. The left pane holds ID and description fields,
 * Create, Remove and Update buttons, and a table; the right pane is a HostDataPanel. Each table
 * row keeps its format node as item data, and selecting a row loads that node's "datas" child into
 * the right pane. The create, update and remove actions change that shared node in place, so
 * setFormatSettings has to be called before the buttons are used. The panel also serves as the
 * DataSelector for the right pane and forwards the dictionary, package type and channel settings
 * to it.
 */
package com.obmerex.ide.editor.format;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editor.transaction.DataSelectDialog;
import com.obmerex.ide.editor.transaction.DataSelector;
import com.obmerex.ide.editor.transaction.HostDataPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Implements DataSelector so that the embedded HostDataPanel can call back into getSelectedDatas
 * when it needs data items chosen.
 */
public class FormatsEditPanel extends Composite implements DataSelector {

    private Text descText;
    private Text hostIdText;
    private org.eclipse.swt.widgets.Table hostListTable;

    private DataProvider dataProvider;

    private XMLNode pkgTypeNode;
    private XMLNode dataDictionary;

    private EditorProfile dataEditorProfile;

    private HostDataPanel hostReqDataPanel;

    /**
     * Root node whose element children are the format definitions; it stays null until
     * setFormatSettings is called.
     */
    private XMLNode formatSettings;
    private XMLNode channelSettings;

    public FormatsEditPanel(org.eclipse.swt.widgets.Composite parent, int style) {

        super(parent, style);

        // FillLayout lets the sash form take up the whole panel.
        this.setLayout(new FillLayout());

		SashForm sashForm = new SashForm(this, SWT.NONE);

		Composite composite4 = new Composite(sashForm, SWT.NONE);
		org.eclipse.swt.layout.GridLayout layout = new org.eclipse.swt.layout.GridLayout();
        layout.numColumns = 3;
        composite4.setLayout(layout);
        
        Label hostIdLabel = new Label(composite4, SWT.NONE);
        hostIdLabel.setText(Messages.getString("FormatsEditPanel.Format_ID__1")); //$NON-NLS-1$
        
        hostIdText = new Text(composite4, SWT.BORDER);
        // Together with its label, the ID field fills one row of the three-column grid, because it
        // spans the two remaining columns.
        org.eclipse.swt.layout.GridData gridData7 = new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL);
        gridData7.horizontalSpan = 2;

        hostIdText.setLayoutData(gridData7);


        Label descLabel = new Label(composite4, SWT.NONE);

        descLabel.setText(Messages.getString("HostAccessProfilePanel.Documnet__2")); //$NON-NLS-1$

        descText = new Text(composite4, SWT.V_SCROLL|SWT.H_SCROLL|SWT.MULTI|SWT.BORDER);
        // The description box sits alone on its own row across all three columns, with a fixed
        // height hint of 40 pixels.
        org.eclipse.swt.layout.GridData gridData8 = new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_FILL);
        gridData8.heightHint = 40;
        gridData8.horizontalSpan = 3;

        descText.setLayoutData(gridData8);

        Composite composite = new Composite(composite4, SWT.NONE);
        org.eclipse.swt.layout.GridData gridData = new org.eclipse.swt.layout.GridData();
        gridData.horizontalSpan = 3;
        composite.setLayoutData(gridData);

        org.eclipse.swt.layout.GridLayout gridLayout = new org.eclipse.swt.layout.GridLayout();
        gridLayout.numColumns = 3;
        composite.setLayout(gridLayout);

        Button newDataButton = new Button(composite, SWT.NONE);
        org.eclipse.swt.layout.GridData newDataButtonGridData = new org.eclipse.swt.layout.GridData();
        newDataButtonGridData.widthHint = 80;
        newDataButton.setLayoutData(newDataButtonGridData);

        newDataButton.setText(Messages.getString("HostAccessProfilePanel.Create_3")); //$NON-NLS-1$
        newDataButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                createNewFormat();
            }
        });


        Button deleteDataButton = new Button(composite, SWT.NONE);
        deleteDataButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                deleteSelectedFormat();
            }
        });

        org.eclipse.swt.layout.GridData deleteDataButtonGridData = new org.eclipse.swt.layout.GridData();
        deleteDataButtonGridData.widthHint = 80;
        deleteDataButton.setLayoutData(deleteDataButtonGridData);

        deleteDataButton.setText(Messages.getString("HostAccessProfilePanel.Remove_5")); //$NON-NLS-1$

        Button DataUpdateButton = new Button(composite, SWT.NONE);
        DataUpdateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateHostAccessItem();
            }
        });

        org.eclipse.swt.layout.GridData dataUpdateButtonGridData = new org.eclipse.swt.layout.GridData();

        dataUpdateButtonGridData.widthHint = 80;
        DataUpdateButton.setLayoutData(dataUpdateButtonGridData);

        DataUpdateButton.setText(Messages.getString("HostAccessProfilePanel.Update_4")); //$NON-NLS-1$


        Label dataListLabel = new Label(composite4, SWT.NONE);
        org.eclipse.swt.layout.GridData dataListLabelGridData = new org.eclipse.swt.layout.GridData();
        dataListLabelGridData.horizontalSpan = 3;
        dataListLabel.setLayoutData(dataListLabelGridData);

        dataListLabel.setText(Messages.getString("FormatsEditPanel.Format_List__2")); //$NON-NLS-1$

        // Every table item carries its format XMLNode through setData, so a row and its node stay
        // linked through create, update and delete.
        hostListTable = new org.eclipse.swt.widgets.Table(composite4, SWT.FULL_SELECTION | SWT.BORDER);
        hostListTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
				setActivateFormat();
            }
        });
        org.eclipse.swt.layout.GridData gridData2 = new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_FILL | org.eclipse.swt.layout.GridData.VERTICAL_ALIGN_FILL | org.eclipse.swt.layout.GridData.GRAB_HORIZONTAL | org.eclipse.swt.layout.GridData.GRAB_VERTICAL);
        gridData2.horizontalSpan = 3;
        hostListTable.setLayoutData(gridData2);
        hostListTable.setLinesVisible(true);
        hostListTable.setHeaderVisible(true);


        // Column 0 shows the ID and column 1 the description, matching the setText(1, ...) calls
        // in the edit methods.
        TableColumn idColumn = new TableColumn(hostListTable, SWT.NONE);
        idColumn.setWidth(100);
        idColumn.setText(Messages.getString("FormatsEditPanel.Format_ID_3")); //$NON-NLS-1$


        TableColumn DescColumn = new TableColumn(hostListTable, SWT.NONE);

        DescColumn.setWidth(165);
        DescColumn.setText(Messages.getString("HostAccessProfilePanel.Description_8")); //$NON-NLS-1$


        GridData hostListGridData = new GridData();
        hostListGridData.widthHint = 90;


		// The right pane registers this panel as its selector and sets up a drop target for
		// dictionary items. The weights 100:300 give the left pane a quarter of the width.
		hostReqDataPanel = new HostDataPanel(sashForm, SWT.NONE);
		hostReqDataPanel.setDataSelector(this);
		hostReqDataPanel.creatDictDropTarget();
		sashForm.setWeights(new int[]{100, 300});
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Rejects an empty ID and any ID already used by a sibling, then appends a new "format"
     * element with the description as its document text. The new row is added to the table but not
     * selected.
     */
    final void createNewFormat() {
        String formatId = hostIdText.getText();
        if (formatId.length() == 0) {
            MessageDialog.openWarning(getShell(),
                                      Messages.getString("HostAccessProfilePanel.Warning_1"), //$NON-NLS-1$
                                      Messages.getString("FormatsEditPanel.Please_input_proper_Format_ID_!_4")); //$NON-NLS-1$
            return;
        }
        for (int i = 0; i < formatSettings.getChilds().size(); i++) {
            XMLNode aHost = (XMLNode)formatSettings.getChilds().elementAt(i);
            // Text nodes among the children are not format entries and carry no id attribute, so
            // they are skipped before the comparison.
            if ("#text".equals(aHost.getNodeName())) {
            	continue;
            }
            // The comparison is an exact, case-sensitive string match, so "A1" and "a1" count as
            // different IDs.
            if (aHost.getAttrValue("id").equals(formatId)) {
                MessageDialog.openWarning(getShell(),
                                          Messages.getString("HostAccessProfilePanel.Warning_3"), //$NON-NLS-1$
                                          Messages.getString("FormatsEditPanel.Duplicated_Format_ID_!_5")); //$NON-NLS-1$
                return;
            }
        }

        String desc = this.descText.getText();

        XMLNode node = new XMLNode();
        node.setNodeName("format");
        node.setAttrValue("id",formatId);
        node.setDocument(desc);
        
        formatSettings.add(node);

        TableItem item = new TableItem(this.hostListTable,SWT.NULL);
        item.setText(formatId);
        item.setText(1, desc);
        
        item.setData(node);
    }

    /**
     * Loads the selected format into the fields and the data panel. Any selection other than
     * exactly one row gives the data panel a fresh, detached empty node to clear it.
     */
    final void setActivateFormat() {

        TableItem[] selects = this.hostListTable.getSelection();
        if (selects.length != 1) {
            hostReqDataPanel.setHostAccessDataNode(new XMLNode());
            return;
        }

        XMLNode fmtNode = (XMLNode)selects[0].getData();
        XMLNode datasNode = fmtNode.getChild("datas");
        // The "datas" child is created on demand and attached to the format. This means edits made
        // in the data panel always end up in the format tree.
        if (datasNode == null) {
        	datasNode = new XMLNode();
        	datasNode.setNodeName("datas");
        	fmtNode.add(datasNode);
        }
    		
        hostIdText.setText(fmtNode.getAttrValue("id"));
        // A format without document text shows an empty description and does not keep the previous
        // row's text.
        if (fmtNode.getDocument() != null) {
            this.descText.setText(fmtNode.getDocument());
        }
        else {
            this.descText.setText(""); //$NON-NLS-1$
        }

        hostReqDataPanel.setHostAccessDataNode(datasNode);
    }

    /**
     * Writes the ID and description fields back into the selected format node and its table row.
     */
    final void updateHostAccessItem() {

        TableItem[] selects = this.hostListTable.getSelection();
        if (selects.length != 1) {
            return;
        }

        String hostId = hostIdText.getText();
        if (hostId.length() == 0) {
            MessageDialog.openWarning(getShell(),
                                      Messages.getString("HostAccessProfilePanel.Warning_1"), //$NON-NLS-1$
                                      Messages.getString("FormatsEditPanel.Please_input_proper_Format_ID_!_8")); //$NON-NLS-1$
            return;
        }

        XMLNode host = (XMLNode)selects[0].getData();
        
        // The duplicate check only fails when the node found for the new ID is a different format.
        // Example: leaving the ID "A1" unchanged and editing only the description finds the
        // selected node itself, so the update goes ahead.
        XMLNode aNode = formatSettings.findChildNode(hostId);
        if ((aNode != null) && (aNode != host)) {
            MessageDialog.openWarning(getShell(),
                                      Messages.getString("HostAccessProfilePanel.Warning_3"), //$NON-NLS-1$
                                      Messages.getString("FormatsEditPanel.Duplicated_Format_ID_!_9")); //$NON-NLS-1$
            return;
        }

        // The node is changed before the row text, so the tree and the table agree once this
        // method returns.
        host.setDocument(descText.getText());
        host.setAttrValue("id", hostId);

        selects[0].setText(hostId);
        selects[0].setText(1, descText.getText());
    }

    /**
     * Deletes the selected format after the user confirms, from both the XML tree and the table.
     */
    final void deleteSelectedFormat() {
        TableItem[] selects = this.hostListTable.getSelection();
        if (selects.length != 1) {
            return;
        }
        if (!MessageDialog
            .openConfirm(getShell(),
                         Messages.getString("HostAccessProfilePanel.Are_you_sure..._10"), //$NON-NLS-1$
                         Messages.getString("FormatsEditPanel.Be_sure_to_delete_the_selected_format_define__10"))) { //$NON-NLS-1$
            return;
        }

        XMLNode host = (XMLNode)selects[0].getData();
        formatSettings.remove(host);

        selects[0].dispose();

        // After a removal the first remaining row is selected and loaded. If the table is now
        // empty, setActivateFormat finds no selection and clears the data panel.
        selects = this.hostListTable.getItems();
        if (selects.length > 0) {
        	TableItem[] items = new TableItem[1];
        	items[0] = selects[0];
            this.hostListTable.setSelection(items);
        }
        setActivateFormat();
    }

    /**
     * Keeps a reference to the given node, not a copy, and adds one row for each element child. A
     * child without document text gets a blank description cell.
     */
    public void setFormatSettings(XMLNode node) {

        formatSettings = node;

        for (int i = 0; i < node.getChilds().size(); i++) {
            XMLNode host = (XMLNode)node.getChilds().elementAt(i);
            if("#text".equals(host.getNodeName())) {
            	continue;
            }
            TableItem item = new TableItem(this.hostListTable, SWT.NULL);
            item.setText(host.getAttrValue("id"));
            if (host.getDocument() != null) {
            	item.setText(1, host.getDocument());
            }
            item.setData(host);
        }

        // When the node has children, the first row is selected and loaded, so the right pane
        // starts out showing a format.
        if (node.getChilds().size() > 0) {
            this.hostListTable.setSelection(0);
            this.setActivateFormat();
        }
    }


    /**
     * Overridden with an empty body so that SWT allows this Composite subclass to be created.
     */
    protected void checkSubclass() {
    }

    /**
     * A standalone test window. It loads an editor profile, a data dictionary, the package profile
     * and the host profiles from fixed absolute paths, then runs the event loop. Loading errors
     * are only printed.
     */
    public static void main(String[] argv) {

        Display display = new Display();
        Shell shell = new Shell(display);

        shell.setLayout(new FillLayout());

        shell.setText(Messages.getString("HostAccessProfilePanel.MCI_Transaction_Define_Test_Frame_30")); //$NON-NLS-1$

        FormatsEditPanel test = new FormatsEditPanel(shell, SWT.BORDER);

        // Stays null if loading fails before the host profiles are read. In that case the save
        // step after the window closes is skipped.
        XMLNode hostNode = null;
        try {
            String fileName = "/profiles/dataDictionaryEditorProfile.xml";

            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new ProfileObjectMaker());
            EditorProfile profile = (EditorProfile)xmlLoader
                   .loadXMLFile(fileName);
            test.setDataDictionaryEditorProfile(profile);

            XMLLoader dictLoader = new XMLLoader();
            dictLoader.addObjectMaker(new XMLElementObjectMaker());
            XMLNode node  = (XMLNode)dictLoader.loadXMLFile("/dataDictionary.xml");
            test.setDataDictionary(node);
            XMLNode pkgSettings = (XMLNode)dictLoader.loadXMLFile("/profiles/hostPackageProfile.xml");
            test.setPkgTypeXMLNode(pkgSettings);

            XMLLoader hostLoader = new XMLLoader();
            hostLoader.addObjectMaker(new XMLElementObjectMaker());
            hostNode = (XMLNode)hostLoader.loadXMLFile("/profiles/hostProfiles.xml");
            test.setFormatSettings(hostNode);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        test.layout();

        shell.open();

        while (!shell.isDisposed()) {

            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        display.dispose();
        // nothing to save when the host profiles could not be loaded
        if (hostNode == null) {
            return;
        }
        // The panel edited this same node in place, so serializing it after the window closes
        // captures every change made in the window.
        StringBuffer strBuf = new StringBuffer();
        hostNode.toXMLContent(0,strBuf);

        try {
            java.io.FileWriter fw = new java.io.FileWriter("/hostProfiles.xml");
            fw.write(strBuf.toString());
            fw.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Called by the data panel to choose data items. With no DataProvider set, a dictionary dialog
	 * opens using the editor profile and the dictionary. With a provider, a selection dialog
	 * opens, seeded with the provider's data, the dictionary and the channel settings. The
	 * dialog's result is returned as a Vector.
	 */
	public java.util.Vector getSelectedDatas() {
		if (dataProvider == null) {
            DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
                    getShell(), SWT.NULL);
            dialog.setProfile(dataEditorProfile);
            dialog.setDataDictionary(dataDictionary);
            java.util.Vector result = (java.util.Vector) dialog.open();
            return result;
        } else {
            DataSelectDialog dlg = new DataSelectDialog(getShell(), SWT.NULL);
            dlg.setDatas(dataProvider.getDatas());
            dlg.setDataDictionary(dataDictionary);
            dlg.setChannelSettings(channelSettings);
            java.util.Vector result = (java.util.Vector) dlg.open();
            return result;
        }
    }
    
    /**
     * Choosing a provider here switches getSelectedDatas from the dictionary dialog to the
     * provider-based dialog.
     */
    public void setDataProvider(DataProvider provider) {
    	dataProvider = provider;
    }
	public void setDataDictionaryEditorProfile(EditorProfile profile) {
		dataEditorProfile = profile;
		
	}
	/**
	 * Each of these setters keeps the node for this panel's own dialogs and also passes it to the
	 * data panel, so both work on the same object.
	 */
	public void setDataDictionary(XMLNode node) {
		dataDictionary = node;
		hostReqDataPanel.setDataDictionary(node);
	}
	public void setPkgTypeXMLNode(XMLNode node) {
		pkgTypeNode = node;
		hostReqDataPanel.setPkgTypeXMLNode(node);
	}
	public void setChannelSettings(XMLNode node) {
		this.channelSettings = node;
		hostReqDataPanel.setChannelSettings(node);
	}
}
