/*
 * An SWT editor panel that lets a user add, rename, describe and delete host entries, which live
 * as child nodes of a host-settings XMLNode, and edit each host's request and reply data. The
 * upper pane holds an ID field, a description box, three action buttons and a table in which each
 * row carries its host node as data. The lower pane holds two HostDataPanel tabs. Selecting a row
 * hands that host's request/datas and reply/datas nodes to the two tabs. The dictionary and
 * package-type setters forward to both tabs, and setHostSettings has to run before a host can be
 * created, because createNewHost reads hostSettings.
 */
package com.obmerex.ide.editor.project;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDictionarySelectDialog;
import com.obmerex.ide.editor.transaction.DataSelector;
import com.obmerex.ide.editor.transaction.HostDataPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class HostAccessProfilePanel extends Composite implements DataSelector {
	private Text descText;

	private Text hostIdText;

	/**
	 * Each row stores its host XMLNode through setData, so the handlers get from a selected row
	 * back to the node without searching.
	 */
	private Table hostListTable;

	private XMLNode pkgTypeNode;

	private XMLNode dataDictionary;

	private EditorProfile dataEditorProfile;

	private HostDataPanel hostReqDataPanel;

	private HostDataPanel hostRepDataPanel;

	/**
	 * Parent node whose non-"#text" children are the host elements. Create, update and delete
	 * change this node directly, so its content is the edited result.
	 */
	private XMLNode hostSettings;

	public void setDataDictionaryEditorProfile(EditorProfile dataEditorProfile) {
		this.dataEditorProfile = dataEditorProfile;
	}

	/**
	 * Keeps the dictionary for getSelectedDatas and passes it to both tabs, which already exist
	 * once the constructor has run.
	 */
	public void setDataDictionary(XMLNode dataDictionary) {
		this.dataDictionary = dataDictionary;
		hostRepDataPanel.setDataDictionary(dataDictionary);
		hostReqDataPanel.setDataDictionary(dataDictionary);
	}

	public void setPkgTypeXMLNode(XMLNode pkgTypeNode) {
		this.pkgTypeNode = pkgTypeNode;
		hostRepDataPanel.setPkgTypeXMLNode(pkgTypeNode);
		hostReqDataPanel.setPkgTypeXMLNode(pkgTypeNode);

		return;
	}

	/**
	 * Constructor for HostAccessProfilePanel.
	 * 
	 * @param parent
	 * @param style
	 */
	public HostAccessProfilePanel(Composite parent, int style) {
		super(parent, style);

		this.setLayout(new FillLayout());

		// Top form on the left or upper side, tab folder on the other. The weights set at the end
		// give the form 100 of 400 parts, one quarter of the space.
		SashForm sf = new SashForm(this, SWT.NONE);

		Composite hostTopComp = new Composite(sf, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		// Three columns. The ID label takes one column and the ID field spans the other two. The
		// description label then sits alone on the next row, because the description box spans all
		// three columns and wraps to the row below it.
		gridLayout.numColumns = 3;
		hostTopComp.setLayout(gridLayout);

		Label transLabel = new Label(hostTopComp, SWT.NONE);
		transLabel
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.HostID__1")); //$NON-NLS-1$
		hostIdText = new Text(hostTopComp, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		hostIdText.setLayoutData(gridData);

		Label descLabel = new Label(hostTopComp, SWT.NONE);
		descLabel
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.Documnet__2")); //$NON-NLS-1$
		descText = new Text(hostTopComp, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL
				| SWT.MULTI);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.heightHint = 40;
		gridData.horizontalSpan = 3;
		descText.setLayoutData(gridData);

		// Button bar spanning the full width, with its own three-column grid so Create, Remove and
		// Update sit side by side.
		Composite composite = new Composite(hostTopComp, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan= 3;
		composite.setLayoutData(gridData);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 3;
		composite.setLayout(gridLayout_1);

		Button button = new Button(composite, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 80;
		button.setLayoutData(gridData);
		button
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.Create_3")); //$NON-NLS-1$
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewHost();
			}
		});

		Button deleteButton = new Button(composite, SWT.NONE);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedHost();
			}
		});
		gridData = new GridData();
		gridData.widthHint = 80;
		deleteButton.setLayoutData(gridData);
		deleteButton
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.Remove_5"));
		Button updateButton = new Button(composite, SWT.NONE);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateHostAccessItem();
			}
		});
		gridData = new GridData();
		gridData.widthHint = 80;
		updateButton.setLayoutData(gridData);
		updateButton
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.Update_4"));

		Label listLabel = new Label(hostTopComp, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		listLabel.setLayoutData(gridData);
		listLabel
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.Host_List_6"));

		// There is no SWT.MULTI, so at most one row can be selected. That matches the
		// single-selection checks in the handlers.
		hostListTable = new Table(hostTopComp, SWT.FULL_SELECTION
				| SWT.BORDER);
		hostListTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setActivateHost();
			}
		});

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		hostListTable.setLayoutData(gridData);
		hostListTable.setLinesVisible(true);
		hostListTable.setHeaderVisible(true);

		TableColumn column = new TableColumn(hostListTable, SWT.NONE);
		column.setWidth(100);
		column
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.Host_ID_7")); //$NON-NLS-1$
		column = new TableColumn(hostListTable, SWT.NONE);
		column.setWidth(165);
		column
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.Description_8")); //$NON-NLS-1$

		gridData = new GridData();
		gridData.widthHint = 90;

		// The tabs are created after the top form, and that order decides which side of the sash
		// each one takes.
		TabFolder tabFolder = new TabFolder(sf, SWT.NONE);

		TabItem pkgHeadItem = new TabItem(tabFolder, SWT.NONE);
		pkgHeadItem
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.Request_Head_9")); //$NON-NLS-1$
		hostReqDataPanel = new HostDataPanel(tabFolder, SWT.NONE);
		pkgHeadItem.setControl(hostReqDataPanel);

		TabItem repHeadItem = new TabItem(tabFolder, SWT.NONE);
		repHeadItem
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.Reply_Head_10")); //$NON-NLS-1$
		hostRepDataPanel = new HostDataPanel(tabFolder, SWT.NONE);
		repHeadItem.setControl(hostRepDataPanel);

		// Hands this panel to both tabs as their DataSelector.
		hostReqDataPanel.setDataSelector(this);
		hostRepDataPanel.setDataSelector(this);

		sf.setWeights(new int[] { 100, 300 });
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Rejects an empty ID or an ID already used by another host, then appends a new host node and
	 * a table row bound to it. The new row is not selected, so the tabs keep showing whatever host
	 * was active before.
	 */
	final void createNewHost() {
		String hostId = hostIdText.getText();
		if (hostId.length() == 0) {
			MessageDialog.openWarning(
					getShell(),
					com.obmerex.ide.editor.project.Messages
							.getString("HostAccessProfilePanel.Warning_1"), //$NON-NLS-1$
					com.obmerex.ide.editor.project.Messages
							.getString("HostAccessProfilePanel.Please_input_proper_Host_ID_!_2")); //$NON-NLS-1$
			return;
		}
		// Whitespace between elements appears as "#text" children, which carry no id, so they are
		// skipped. For example, with hosts "A" and "B" present, entering "B" warns and returns
		// before anything is added.
		for (int l = 0; l < hostSettings.getChilds().size(); l++) {
			XMLNode aHost = (XMLNode) hostSettings.getChilds().elementAt(l);
			if ("#text".equals(aHost.getNodeName())) {
				continue;
			}
			String aId = aHost.getAttrValue("id");
			if (hostId.equals(aId)) {
				MessageDialog
						.openWarning(
								getShell(),
								com.obmerex.ide.editor.project.Messages
										.getString("HostAccessProfilePanel.Warning_3"), //$NON-NLS-1$
								com.obmerex.ide.editor.project.Messages
										.getString("HostAccessProfilePanel.Duplicated_Host_ID_!_4")); //$NON-NLS-1$
				return;
			}
		}
		String desc = descText.getText();
		XMLNode node = new XMLNode();
		node.setNodeName("host");
		node.setAttrValue("id", hostId);
		// The description is stored as the node's document text rather than as an attribute.
		node.setDocument(desc);
		hostSettings.add(node);
		TableItem item = new TableItem(hostListTable, SWT.NONE);
		item.setText(hostId);
		item.setText(1, desc);
		item.setData(node);

		// Builds request/datas and reply/datas under the new host, the shape setActivateHost reads
		// with getChild when the row is later selected.
		XMLNode reqeustNode = new XMLNode();
		reqeustNode.setNodeName("request");
		node.add(reqeustNode);
		XMLNode datasNode = new XMLNode();
		datasNode.setNodeName("datas");
		reqeustNode.add(datasNode);

		XMLNode replyNode = new XMLNode();
		replyNode.setNodeName("reply");
		node.add(replyNode);
		XMLNode repDatasNode = new XMLNode();
		repDatasNode.setNodeName("datas");
		replyNode.add(repDatasNode);
	}

	/**
	 * Runs only when exactly one row is selected. It copies the host's id and description into the
	 * input fields, showing a null document as empty text, and points each tab at its datas node.
	 */
	final void setActivateHost() {
		TableItem selectItems[] = hostListTable.getSelection();
		if (selectItems.length != 1) {
			return;
		}
		XMLNode host = (XMLNode) selectItems[0].getData();
		XMLNode req = host.getChild("request");
		XMLNode rep = host.getChild("reply");
		hostIdText.setText(host.getAttrValue("id"));
		if (host.getDocument() != null) {
			descText.setText(host.getDocument());
		} else {
			descText.setText(""); //$NON-NLS-1$
		}
		XMLNode rDataNode = req.getChild("datas");
		// Turns the tabs back on, since deleteSelectedHost turns them off.
		hostReqDataPanel.setEnabled(true);
		hostRepDataPanel.setEnabled(true);
		hostReqDataPanel.setHostAccessDataNode(rDataNode);
		XMLNode rpDataNode = rep.getChild("datas");
		hostRepDataPanel.setHostAccessDataNode(rpDataNode);
		return;
	}

	/**
	 * Writes the edited ID and description into the selected host and its row. It needs one
	 * selected row and a non-empty ID.
	 */
	final void updateHostAccessItem() {
		TableItem selectItems[] = hostListTable.getSelection();
		if (selectItems.length != 1) {
			return;
		}
		String hostId = hostIdText.getText();
		if (hostId.length() == 0) {
			MessageDialog.openWarning(getShell(),
					com.obmerex.ide.editor.project.Messages
							.getString("HostAccessProfilePanel.Warning_1"), //$NON-NLS-1$
					com.obmerex.ide.editor.project.Messages
							.getString("HostAccessProfilePanel.Please_input_proper_host_ID._2")); //$NON-NLS-1$
			return;
		}
		XMLNode host = (XMLNode) selectItems[0].getData();
		// A match that is the selected host itself is allowed, so saving with an unchanged ID does
		// not count as a duplicate.
		XMLNode tempNode = hostSettings.findChildNode(hostId);
		if (tempNode != null && tempNode != host) {
			MessageDialog.openWarning(getShell(), com.obmerex.ide.editor.project.Messages
					.getString("HostAccessProfilePanel.Warning_3"),
					com.obmerex.ide.editor.project.Messages
							.getString("HostAccessProfilePanel.Duplicated_host_ID._4"));
			return;
		}
		// Renaming asks for confirmation, because the confirmation text tells the user to change
		// references to the old ID by hand. Cancelling leaves both the node and the row unchanged.
		boolean hostChanged = !(host.getAttrValue("id").equals(hostId));
		if (hostChanged) {
			if (!MessageDialog
					.openConfirm(
							getShell(),
							com.obmerex.ide.editor.project.Messages
									.getString("HostAccessProfilePanel.Warning_6"), //$NON-NLS-1$
							com.obmerex.ide.editor.project.Messages
									.getString("HostAccessProfilePanel.You_have_change_the_host_ID,_Please_make_sure_that_you_have_manually_changed_the_all_MCI_Trx_define_that_refer_to_this_host_access_profile._7"))) { //$NON-NLS-1$
				return;
			}
		}

		// The node is updated first and the row second, so the row text always shows what is
		// stored in the node.
		host.setDocument(descText.getText());
		host.setAttrValue("id", hostId);
		selectItems[0].setText(hostId);
		selectItems[0].setText(1, descText.getText());

		return;
	}

	/**
	 * After confirmation, removes the selected host node from hostSettings, disposes its row and
	 * disables both tabs. The ID and description fields keep the removed host's text.
	 */
	final void deleteSelectedHost() {
		TableItem selectItems[] = hostListTable.getSelection();
		if (selectItems.length != 1) {
			return;
		}
		if (!MessageDialog.openConfirm(getShell(), com.obmerex.ide.editor.project.Messages
				.getString("HostAccessProfilePanel.Are_you_sure..._10"),
				com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.Please_make_sure_to_delete_the_selected_Host_access_profile_define_._11"))) {
			return;
		}
		XMLNode host = (XMLNode) selectItems[0].getData();
		hostSettings.remove(host);
		selectItems[0].dispose();
		hostReqDataPanel.setEnabled(false);
		hostRepDataPanel.setEnabled(false);
	}

	/**
	 * Adds one row per non-"#text" child, binds it to its node, and leaves the description cell
	 * blank when the document is null. Rows are appended, not cleared, so a second call lists the
	 * hosts twice.
	 */
	public void setHostSettings(XMLNode hostSettings) {
		this.hostSettings = hostSettings;
		for (int i = 0; i < hostSettings.getChilds().size(); i++) {
			XMLNode item = (XMLNode) hostSettings.getChilds().elementAt(i);
			if ("#text".equals(item.getNodeName())) {
				continue;
			}
			TableItem tableItem = new TableItem(hostListTable, SWT.NONE);
			String hostId = item.getAttrValue("id");
			tableItem.setText(hostId);
			if (item.getDocument() != null) {
				tableItem.setText(1, item.getDocument());
			}
			tableItem.setData(item);
		}
		// This counts every child, text nodes included. When there are any, the first row is
		// selected and activated so the tabs show a host right away.
		if (hostSettings.getChilds().size() > 0) {
			hostListTable.setSelection(0);
			setActivateHost();
		}
		return;
	}

	/**
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
	}

	/**
	 * Standalone test frame. It loads the editor profile, the data dictionary, the package profile
	 * and the host settings from fixed paths, and runs the SWT event loop until the window closes.
	 * It then writes the edited host settings to "/hostProfiles.xml".
	 */
	public static void main(String[] argv) {
		Display display = new Display();

		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell
				.setText(com.obmerex.ide.editor.project.Messages
						.getString("HostAccessProfilePanel.MCI_Transaction_Define_Test_Frame_30")); //$NON-NLS-1$
		final HostAccessProfilePanel test = new HostAccessProfilePanel(shell,
				SWT.BORDER);

		XMLNode hostSettings = null;

		try {
			String ddEditorProfileName = "/profiles/dataDictionaryEditorProfile.xml"; //$NON-NLS-1$
			XMLLoader eLoader = new XMLLoader();
			ProfileObjectMaker epObjectMaker = new ProfileObjectMaker();
			eLoader.addObjectMaker(epObjectMaker);
			EditorProfile profile = (EditorProfile) eLoader
					.loadXMLFile(ddEditorProfileName);
			test.setDataDictionaryEditorProfile(profile);

			String ddn = "/dataDictionary.xml"; //$NON-NLS-1$
			XMLLoader xmlLoader = new XMLLoader();
			XMLElementObjectMaker xmlNodeObjectMaker = new XMLElementObjectMaker();
			xmlLoader.addObjectMaker(xmlNodeObjectMaker);
			// The same loader, with its XMLElementObjectMaker, is used again for the package
			// profile on the next lines.
			XMLNode d = (XMLNode) xmlLoader.loadXMLFile(ddn);
			test.setDataDictionary(d);

			String filename = "/profiles/hostPackageProfile.xml"; //$NON-NLS-1$
			XMLNode x = (XMLNode) xmlLoader.loadXMLFile(filename);
			test.setPkgTypeXMLNode(x);

			filename = "/profiles/hostProfiles.xml";
			xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			hostSettings = (XMLNode) xmlLoader.loadXMLFile(filename);
			test.setHostSettings(hostSettings);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		test.layout();
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		// If the host settings never loaded there is nothing to save, so no file is written.
		if (hostSettings == null) {
			return;
		}
		StringBuffer buf = new StringBuffer();
		// toXMLContent fills the buffer starting from level 0, and the whole buffer is then
		// written in a single call.
		hostSettings.toXMLContent(0, buf);
		try {
			FileWriter ou = new FileWriter("/hostProfiles.xml");//$NON-NLS-1$
			ou.write(buf.toString());
			ou.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * @see com.obmerex.ide.editor.transaction.DataSelector#getSelectedDatas()
	 */
	public Vector getSelectedDatas() {
		// Opens a data dictionary dialog set up with the stored profile and dictionary, and
		// returns the Vector produced by open.
		DataDictionarySelectDialog dialog = new DataDictionarySelectDialog(
				getShell(), SWT.NULL);
		dialog.setProfile(dataEditorProfile);
		dialog.setDataDictionary(dataDictionary);
		Vector datas = (Vector) dialog.open();
		// When open returns null, that null is returned and no common datas are added. Otherwise
		// the dialog's common selections are appended to the same Vector.
		if (datas != null) {
			datas.addAll(dialog.getSelectedCommonDatas());
		}
		return datas;
	}
}
