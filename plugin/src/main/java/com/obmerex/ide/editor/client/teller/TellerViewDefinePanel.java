/*
 * Edits the list of view definitions stored as child elements of one XML content node, pairing a
 * form and table on the left of a sash with a visual frame designer on the right. setXMLContent
 * fills the table from the node's children, and each table row keeps the matching XMLNode as its
 * data, so the table and the tree stay linked. Selecting a row loads that view's OperationPanel
 * into the designer and copies its id, type and document into the form. The Create, Update and
 * Delete buttons change the XML tree and the table together, and they need setXMLContent to have
 * run first because they use contentNode. The setters pass shared context such as profiles, the
 * dictionary, nodes and the root path on to the designer.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.flow.Messages;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualTellerFramePanel;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class TellerViewDefinePanel extends Composite{
	private Table table;
	private Text descText;
	private Combo viewTypeCombo;
	private Text viewIdText;
	/**
	 * Saved sash proportions for the left and right panes, starting at 1:4; used to restore the
	 * form pane after the designer has been shown full width.
	 */
	int[] weights;
	private VisualTellerFramePanel visualViewPanel;
	private EditorProfile editorProfile;
	private XMLNode contentNode;
	/**
	 * View whose OperationPanel the designer shows now; lets a repeated selection of the same row
	 * skip reloading, and is null after a failed load.
	 */
	private XMLNode curViewNode;
	private Text templeteText;
	private String rootPath;
	private XMLNode dataDictionary;
	private XMLNode patternNode;
	private XMLNode functionNode;
	private XMLNode taskNode;
	private DataProvider dataProvider;
	private BuildProblemReporter reporter;
	
    /**
     * @param dataProvider The dataProvider to set.
     */
    public void setDataProvider(DataProvider dataProvider) {
    	this.dataProvider = dataProvider;
    	this.visualViewPanel.setDataProvider(dataProvider);

    }
    
    /**
     * @param dataDictionary The dataDictionary to set.
     */
    public void setDataDictionary(XMLNode dataDictionary) {
        this.dataDictionary = dataDictionary;
        this.visualViewPanel.setDataDictionary(dataDictionary);
    }

    /**
	 * @param editorProfile The profile to set.
	 */
	public void setDataEditorProfile(EditorProfile editorProfile) {
		// The profile is only forwarded to the designer and not kept here, unlike
		// setViewEditorProfile, which also stores it in editorProfile.
		this.visualViewPanel.setDataEditorProfile(editorProfile);
		
	}
	
	public void setViewEditorProfile(EditorProfile editorProfile) {
		this.editorProfile = editorProfile;
		this.visualViewPanel.setEditorProfile(editorProfile);
		
	}

	public TellerViewDefinePanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		// The left side is a 4-column grid holding the form, the buttons and the table; the right
		// side is a tab folder holding the designer.
		final SashForm sashForm = new SashForm(this, SWT.NONE);

		final Composite composite = new Composite(sashForm, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);

		final Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("TellerViewDefinePanel.ViewID__1")); //$NON-NLS-1$

		viewIdText = new Text(composite, SWT.BORDER);
		final GridData gd_viewIdText = new GridData(GridData.FILL_HORIZONTAL);
		gd_viewIdText.horizontalSpan = 3;
		viewIdText.setLayoutData(gd_viewIdText);

		final Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText(Messages.getString("TellerViewDefinePanel.ViewType__2")); //$NON-NLS-1$

		viewTypeCombo = new Combo(composite, SWT.NONE);
		// The combo is editable (SWT.NONE, not READ_ONLY), so any typed text is accepted, and the
		// text itself rather than an index is stored as the viewType attribute.
		viewTypeCombo.setItems(new String[] {Messages.getString("TellerViewDefinePanel.Input_View_3"), Messages.getString("TellerViewDefinePanel.Output_View_4"), Messages.getString("TellerViewDefinePanel.In/Out_View_5"),"Other"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final GridData gd_viewTypeCombo = new GridData();
		gd_viewTypeCombo.horizontalSpan = 3;
		viewTypeCombo.setLayoutData(gd_viewTypeCombo);
		
		final Label label_36 = new Label(composite, SWT.NONE);
		label_36.setText(Messages.getString("TellerViewDefinePanel.Templete__1")); //$NON-NLS-1$

		templeteText = new Text(composite, SWT.BORDER);
		final GridData gd_templeteText = new GridData(GridData.FILL_HORIZONTAL);
		// Spans 2 columns so that, with its label and the ">>" button, the row fills all 4 grid
		// columns.
		gd_templeteText.horizontalSpan = 2;
		templeteText.setLayoutData(gd_templeteText);

		final Button button99 = new Button(composite, SWT.NONE);
		button99.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				selectTemplete();
			}
		});
		button99.setText(">>"); //$NON-NLS-1$


		final Label label_2 = new Label(composite, SWT.NONE);
		
		final GridData gd_label_2 = new GridData();
		gd_label_2.horizontalSpan = 4;
		label_2.setLayoutData(gd_label_2);
		label_2.setText(Messages.getString("TellerViewDefinePanel.Document__6")); //$NON-NLS-1$
		
		descText = new Text(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		final GridData gd_descText = new GridData(GridData.FILL_HORIZONTAL);
		gd_descText.heightHint = 50;
		gd_descText.horizontalSpan = 4;
		descText.setLayoutData(gd_descText);
		
		final Composite composite_1 = new Composite(composite, SWT.NONE);
		final GridData gd_composite_1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd_composite_1.horizontalSpan = 4;
		composite_1.setLayoutData(gd_composite_1);
		final GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 4;
		composite_1.setLayout(gridLayout_1);
		
		final Button button = new Button(composite_1, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				createNewView();
			}
		});
		final GridData gd_button = new GridData();
		gd_button.widthHint = 80;
		button.setLayoutData(gd_button);
		button.setText(Messages.getString("TellerViewDefinePanel.Create_7")); //$NON-NLS-1$
		
		final Button button_1 = new Button(composite_1, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				deleteCurrentView();
			}
		});
		final GridData gd_button_1 = new GridData();
		gd_button_1.widthHint = 80;
		button_1.setLayoutData(gd_button_1);
		button_1.setText(Messages.getString("TellerViewDefinePanel.Delete_8")); //$NON-NLS-1$
		
		final Button button_2 = new Button(composite_1, SWT.NONE);
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				updateCurrentView();
			}
		});
		final GridData gd_button_2 = new GridData();
		gd_button_2.widthHint = 80;
		button_2.setLayoutData(gd_button_2);
		button_2.setText(Messages.getString("TellerViewDefinePanel.Update_1")); //$NON-NLS-1$

		// Columns are id, type and document, and each row's data is the view XMLNode it shows,
		// which the button handlers cast back.
		table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		this.table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				setActivateView();
			}
		});
		final GridData gd_table = new GridData(GridData.FILL_BOTH);
		gd_table.horizontalSpan = 4;
		table.setLayoutData(gd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(63);
		tableColumn.setText(Messages.getString("TellerViewDefinePanel.View_ID_9")); //$NON-NLS-1$

		final TableColumn tableColumn_1 = new TableColumn(table, SWT.NONE);
		tableColumn_1.setWidth(79);
		tableColumn_1.setText(Messages.getString("TellerViewDefinePanel.View_Type_10")); //$NON-NLS-1$

		final TableColumn tableColumn_2 = new TableColumn(table, SWT.NONE);
		tableColumn_2.setWidth(280);
		tableColumn_2.setText(Messages.getString("TellerViewDefinePanel.Document_11")); //$NON-NLS-1$

		final CTabFolder tabFolder = new CTabFolder(sashForm, SWT.NONE);
		// Default selection on the tab, usually a double-click, toggles the designer between full
		// width and the split. If the left weight is 0, the saved weights are restored. Otherwise
		// the left pane is collapsed to 0:400 and the old weights are saved: 1:4 becomes 0:400,
		// and the next double-click brings back 1:4.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
				int[] curWeights = sashForm.getWeights();
				if (curWeights[0]==0){
					sashForm.setWeights(weights);
					layout(true);
				}else{
					int[] zeroWeights = new int[2];
					zeroWeights[1] = 400;
					sashForm.setWeights(zeroWeights);
					layout(true);
					// curWeights was read before setWeights, so this saves the proportions from
					// before the collapse, not the zeroed ones.
					weights[0]=curWeights[0];
					weights[1]=curWeights[1];
				}
			}
		});

		final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(Messages.getString("visualDesign"));

		visualViewPanel = new VisualTellerFramePanel (tabFolder,SWT.NONE);
		tabItem.setControl(visualViewPanel);
		tabFolder.setSelection(0);
		this.visualViewPanel.setAcceptableComponentNames("OperationPanel");
		this.visualViewPanel.setLabelMap("label","Label");
		this.visualViewPanel.setLabelMap("text","TextField");
		// Assigned after the listener is set up; the listener reads the field only when an event
		// fires, so it sees this array.
		weights = new int[2];
		weights[0]=1;weights[1]=4;
		sashForm.setWeights(weights);
	}
	
	public void dispose(){
		 super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setXMLContent(XMLNode contentNode){
		// Rebuilds the table from scratch. A node with no children returns with an empty table and
		// leaves the designer showing whatever it had.
		this.contentNode = contentNode;
		this.table.removeAll();
		Vector viewDefCol = contentNode.getChilds();
		if (viewDefCol==null)
			return;
		for (int i=0;i<viewDefCol.size();i++){
			XMLNode viewNode = (XMLNode)viewDefCol.elementAt(i);
			// Whitespace text nodes among the children are skipped so that only element views
			// become rows.
			if ("#text".equals(viewNode.getNodeName()))
				continue;
			TableItem item = new TableItem(this.table,SWT.NONE);
			item.setText(viewNode.getAttrValue("id"));
			item.setData(viewNode);
			if (viewNode.getAttrValue("viewType")!=null){
				item.setText(1,viewNode.getAttrValue("viewType"));
			}
			if (viewNode.getDocument()!=null){
				item.setText(2,viewNode.getDocument());
			}
		}
		// Selects the first row and loads it into the designer and form, so a freshly loaded
		// content shows a view at once.
		if (viewDefCol.size()>0){
			this.table.setSelection(0);
			this.setActivateView();
		}
	}
	
	final void createNewView(){
		// The view is built as view(id, viewType, document) with children datas and viewDef, and
		// viewDef holds the OperationPanel that the designer edits.
		String viewId = this.viewIdText.getText();
		if (!checkViewName(viewId))
			return;
		// The duplicate check runs only when the content node already has children, since with
		// none there is nothing to clash with.
		if (this.contentNode.getChilds()!=null
			&&contentNode.findChildNode(viewId)!=null){
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("TellerViewDefinePanel.Warning_20"),
					Messages.getString("TellerViewDefinePanel.Duplicated_View_ID_!_21"));
			return;			
		}
		
		XMLNode viewNode = new XMLNode();
		viewNode.setNodeName("view");
		viewNode.setAttrValue("id",viewId);
		XMLNode viewDataNode = new XMLNode();
		viewDataNode.setNodeName("datas");
		viewNode.add(viewDataNode);
		viewNode.setAttrValue("viewType",viewTypeCombo.getText());
		viewNode.setDocument(descText.getText());
		XMLNode viewDefNode = new XMLNode();
		viewDefNode.setNodeName("viewDef");
		viewNode.add(viewDefNode);
		XMLNode view =null;
		// An empty template path gives a blank panel node. Otherwise the file is loaded, and it
		// must load and have OperationPanel as its root name.
		if(templeteText.getText().length() == 0){
			view = new XMLNode();
			
		}else{
		    try{
				XMLLoader loader = new XMLLoader();
				XMLElementObjectMaker maker = new XMLElementObjectMaker();
				loader.addObjectMaker(maker);
				view = (XMLNode)loader.loadXMLFile(templeteText.getText());
		    }catch(Exception e){
		    	// Any exception while loading aborts the creation and shows the exception text.
		    	// Nothing has been added to contentNode yet, so the tree is unchanged.
		    	MessageDialog.openWarning(
						getShell(),
						Messages.getString("TellerViewDefinePanel.warning_3"),
						Messages.getString("TellerViewDefinePanel.Invalid_templete_file_!_n_4")+"" +e);
		    	
		    	return;
		    }
			if ( view == null || !("OperationPanel").equals(view.getNodeName())){
				MessageDialog.openWarning(
						getShell(),
						Messages.getString("TellerViewDefinePanel.warning_5"),
						Messages.getString("TellerViewDefinePanel.Invalid_templete_file_!_6"));
				
				return;
			}
		}
		// Name, position and size are always overwritten, so a template keeps its children and
		// other attributes but is placed at 25,25 with size 600x400.
		view.setNodeName("OperationPanel");
		view.setAttrValue("name", "OperationPanel");
		view.setAttrValue("x", "25");
		view.setAttrValue("y", "25");
		view.setAttrValue("width", "600");
		view.setAttrValue("height", "400");
		viewDefNode.add(view);
		// The view is added to the tree only after all checks have passed; each early return above
		// leaves both the tree and the table untouched.
		contentNode.add(viewNode);
		
		// The new row is appended but not selected, so the designer keeps showing the previous
		// view until the user clicks the row.
		TableItem item = new TableItem(this.table,SWT.NONE);
		item.setText(viewId);
        item.setText(1,viewTypeCombo.getText());
		item.setText(2,descText.getText());
		item.setData(viewNode);
	}
	
	final void setActivateView(){
		TableItem[] selects = table.getSelection();
		// Acts only on a single selected row.
		if (selects.length!=1)
			return;
		XMLNode node = (XMLNode)selects[0].getData();
		// Reselecting the loaded view returns early, so the form fields keep any unsaved edits
		// instead of being reset from the node.
		if (curViewNode==node)
			return;
		try{
		// Follows the path viewDef/OperationPanel. Any failure on the way, such as a missing
		// child, clears the designer and curViewNode and shows the exception in a warning.
		this.visualViewPanel.setXMLContent(
				node.getChild("viewDef").getChild("OperationPanel"));
		curViewNode = node;
		}catch(Exception e){
			curViewNode = null;
			try{
			this.visualViewPanel.setXMLContent(null);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("TellerViewDefinePanel.Warning_18"),
					""+e);
		}
		// The form is filled even when loading the designer failed, so the id and type can still
		// be corrected through Update.
		this.viewIdText.setText(node.getAttrValue("id"));
		if (node.getAttrValue("viewType")!=null){
			this.viewTypeCombo.setText(node.getAttrValue("viewType"));
		}else{
			// Missing attributes clear the fields, so values from the previously selected view
			// don't carry over.
			this.viewTypeCombo.setText("");
		}
		if (node.getDocument()!=null){
			this.descText.setText(node.getDocument());
		}else{
			this.descText.setText("");
		}
	}
	
	final void updateCurrentView(){
		TableItem[] selects = table.getSelection();
		if (selects.length!=1)
			return;
		XMLNode node = (XMLNode)selects[0].getData();
		String viewId = this.viewIdText.getText();
		if (!checkViewName(viewId))
			return;
		// The new id may equal the row's own current id; it is rejected only when another view
		// node already has it.
		XMLNode existingNode = contentNode.findChildNode(viewId);
		if (existingNode!=null && existingNode!=node){
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("TellerViewDefinePanel.Warning_20"),
					Messages.getString("TellerViewDefinePanel.Duplicated_View_ID_!_21"));
			return;			
		}
		// Only the attributes and the document are changed; the viewDef and datas children stay as
		// they are, and the row text is updated to match.
		node.setAttrValue("id",viewId);
		node.setAttrValue("viewType",viewTypeCombo.getText());
		node.setDocument(this.descText.getText());
		selects[0].setText(viewId);
	    selects[0].setText(1,this.viewTypeCombo.getText());
	    selects[0].setText(2,descText.getText());
		
	}
	
	final void deleteCurrentView(){
		TableItem[] items =this.table.getSelection();
		if (items.length!=1){
			return;
		}
		// Removes the node from the tree and disposes the row only if the user confirms.
		if (MessageDialog.openConfirm(getShell(),Messages.getString("TellerViewDefinePanel.Are_your_sure..._48"), //$NON-NLS-1$
				Messages.getString("TellerViewDefinePanel.Are_you_sure_to_delete_the_view_define__49"))) //$NON-NLS-1$
		{
			XMLNode viewNode = (XMLNode)items[0].getData();
			contentNode.remove(viewNode);
			items[0].dispose();
		}
		// Runs whether or not the user confirmed, so even a cancelled delete moves the selection
		// to the first row and loads it. An empty table clears the designer.
		if (this.table.getItemCount()>0){
			this.table.setSelection(0);
			this.setActivateView();
		}else{
			try{
			this.visualViewPanel.setXMLContent(null);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

    /**
     * @param reporter The reporter to set.
     */
    public void setProblemReporter(BuildProblemReporter reporter) {
        this.reporter = reporter;
    }
    
    public void reportProblem(int type, String message,
            String sourceFileName, String packageName, Exception e) {
        // Without a reporter, the problem goes to standard output as "[type]message:file"; for
        // example type 2, message "x" and file "a.xml" print "[2]x:a.xml". The package name and
        // the exception are dropped in that case.
        if (this.reporter != null) {
            this.reporter.reportProblem(type, message, sourceFileName, packageName, e);
        } else {
            System.out.println("[" + type + "]" + message + ":" + sourceFileName);
        }
    }
	/**
	 * @param patternNode The patternNode to set.
	 */
	public void setPatternNode(XMLNode patternNode) {
		this.patternNode = patternNode;
		this.visualViewPanel.setPatternNode(this.patternNode);
	}

	/**
	 * @param functionNode The functionNode to set.
	 */
	public void setFunctionNode(XMLNode functionNode) {
		this.functionNode = functionNode;
		this.visualViewPanel.setFunctionNode(this.functionNode);
	}
	
	/**
	 * @param functionProfile The functionProfile to set.
	 */
	public void setFunctionProfile(EditorProfile functionProfile) {
		this.visualViewPanel.setFunctionProfile(functionProfile);
	}

	/**
	 * @param patternProfile The patternProfile to set.
	 */
	public void setPatternProfile(EditorProfile patternProfile) {
		this.visualViewPanel.setPatternProfile(patternProfile);
	}

	/**
	 * @param taskNode The taskNode to set.
	 */
	public void setTaskNode(XMLNode taskNode) {
		this.taskNode = taskNode;
		this.visualViewPanel.setTaskNode(this.taskNode);
	}

	/**
	 * @param rootPath The rootPath to set.
	 */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
		this.visualViewPanel.setRootPath(rootPath);
	}
	
	final void selectTemplete(){
		String[] extensions = new String[1];
		extensions[0] = "*.xml";
		FileDialog fileDialog = new FileDialog(
				this.getShell(),SWT.OPEN);
		// The dialog opens in rootPath/designFiles, or in ./designFiles relative to the working
		// directory when no root path is set, and shows only *.xml files.
		if (this.rootPath!=null){
			fileDialog.setFilterPath(this.rootPath+"/designFiles");
		}else{
			fileDialog.setFilterPath("./designFiles");
		}	
		fileDialog.setFilterExtensions(extensions);
		String fileName = fileDialog.open();
		// A cancelled dialog leaves the template field unchanged.
		if (fileName==null){
			return;
		}
		// Backslashes become forward slashes, and the full path is stored as chosen; createNewView
		// later loads the template from this text.
		fileName = fileName.replace('\\', '/');
		String filter = rootPath+"/designFiles/";
		templeteText.setText(fileName);
	}
	/**
	 * Checks that the view id is not empty and ends with ".xml".
	 */
	private boolean checkViewName(String viewName) {
		// The empty check runs first, so an empty id gets its own message rather than the ".xml"
		// one.
		if (viewName.length()==0){
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("TellerViewDefinePanel.Warning_18"),
					Messages.getString("TellerViewDefinePanel.Please_input_proper_View_ID_!_19"));
			
			return false;
		}
		
		// The suffix check ignores case, so "Main.XML" passes, and the id is still stored exactly
		// as typed.
		String tmp = viewName.toLowerCase();
		if (!tmp.endsWith(".xml")){
			MessageDialog.openWarning(
					getShell(),
					Messages.getString("TellerViewDefinePanel.Warning_18"),
					Messages.getString("TellerViewDefinePanel.The_view_id_should_end_with___.xml___!_2"));
			return false;
		}
		return true;
	}

}
