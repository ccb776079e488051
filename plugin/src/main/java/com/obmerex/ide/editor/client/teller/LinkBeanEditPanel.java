/*
 * Edits one LinkBean XML node in a panel that links a view component's event either to a
 * transaction or to a formula. setLinkBeanNode reads the node's attributes into the widgets, and
 * doFinalize writes the widget state back, clearing the attributes of whichever mode was not
 * chosen. The link point list is built from the view tree by setViewXMLContent or initialize, so
 * it should be filled before setLinkBeanNode tries to match the stored link point. The data
 * dictionary must be set before setTrxDataNode or a transaction file load, because each data
 * provider looks every refId up in it. setRootPath must come before a node that names a
 * trxFileName, since that file is loaded relative to the root path.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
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

public class LinkBeanEditPanel extends Composite {
	private Text trxCodeText;
	private Combo linkEventCombo;
	private Combo linkPointCombo;
	/**
	 * The datas element of the last transaction file that loaded without an error dialog.
	 */
	private com.obmerex.ide.editor.XMLNode refDataNode;
	private com.obmerex.ide.editor.XMLNode trxDataNode;
	private com.obmerex.ide.editor.XMLNode dataDictionary;
	private EditorProfile viewProfile;
	private com.obmerex.ide.editor.XMLNode viewNode;
	/**
	 * Path of the linked transaction file relative to rootPath, or null when the chosen file did
	 * not contain the root path.
	 */
	private String trxFileName;
	private String rootPath;
	private com.obmerex.ide.editor.XMLNode functionNode;
	private com.obmerex.ide.editor.XMLNode linkBeanNode;
	/**
	 * True while the transaction radio button is chosen; the radio listeners and setLinkBeanNode
	 * keep it in step with the stack's top control, and doFinalize uses it to decide which
	 * attributes to write.
	 */
	boolean linkToTrx = true;
	/**
	 * Edits the linkOutData child; its choices come from the current transaction's data given to
	 * setTrxDataNode.
	 */
	private com.obmerex.ide.editor.client.teller.ServerDataPanel linkOutDataPanel;
	/**
	 * Edits the linkInData child; its choices come from the datas element of the transaction file
	 * read by loadTrxFileInfo.
	 */
	private com.obmerex.ide.editor.client.teller.ServerDataPanel linkInDataPanel;
	ViewFormulaEditorPanel formulaPanel;
	/**
	 * Holds the transaction widgets; it and formulaPanel share one StackLayout parent, and only
	 * the top control shows.
	 */
	Composite LinkTrxComposite;
	private Button needInputViewButton;
	private Button needOutputViewButton;
	private Button linkToFormulaButton;
	private Button linkToTrxButton;
	/**
	 * 数据提供器
	 */
	class MyDataProvider implements DataProvider {
		Vector datas = new Vector();

		/**
		 * 构造函数
		 *
		 * @param datasNode
		 *            XMLNode
		 * @param dataDictionary
		 *            XMLNode
		 */
		public MyDataProvider(com.obmerex.ide.editor.XMLNode datasNode, com.obmerex.ide.editor.XMLNode dataDictionary) {
			// 只在第一层搜索
			if (datasNode.getChilds()==null) return;
			// Each non-text child names a dictionary entry by its refId, and entries the
			// dictionary lacks are skipped, so the list can be shorter than the child list. For
			// example, children with refId amt and acct, where only amt is in the dictionary, give
			// a one-element list holding the dictionary's amt node.
			for (int i = 0; i < datasNode.getChilds().size(); i++) {
				com.obmerex.ide.editor.XMLNode aNode = (com.obmerex.ide.editor.XMLNode) datasNode.getChilds().elementAt(i);
				if ("#text".equals(aNode.getNodeName()))
					continue;
				String dataId = aNode.getAttrValue("refId");
				// dataDictionary must be non-null whenever a non-text child is present.
				com.obmerex.ide.editor.XMLNode dataNode = dataDictionary.findChildNode(dataId);
				if (dataNode!=null) datas.addElement(dataNode);
			}
		}

		/**
		 * 返回数据列表
		 *
		 * @return Vector
		 */
		public Vector getDatas() {
			return datas;
		}
	}
	/**
	 * LinkBeanEditPanel 构造子注解。
	 *
	 * @param parent
	 *            Composite
	 * @param style
	 *            int
	 */
	public LinkBeanEditPanel(Composite parent, int style) {
		super(parent, style);
		// The first row holds four cells: link point label and combo, then event label and combo.
		// The two radio buttons take the next row, and the stack composite spans all four columns
		// below them.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		this.setLayout(gridLayout);
		Label linkPointLabel = new Label(this, SWT.NONE);
		linkPointLabel.setText(Messages.getString("LinkBeanEditPanel.LinkPoint__1")); //$NON-NLS-1$
		linkPointCombo = new Combo(this, SWT.NONE);
		
	
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		linkPointCombo.setLayoutData(gridData);
		
		Label linkEventLabel = new Label(this, SWT.NONE);
		linkEventLabel.setText(Messages.getString("LinkBeanEditPanel.LinkEvent__2")); //$NON-NLS-1$
		linkEventCombo = new Combo(this, SWT.NONE);
		
		// The event combo is editable, so setLinkBeanNode can show a stored event that is not
		// among these items.
		linkEventCombo.setItems(new java.lang.String[] {
				"VALUECHANGED",   //$NON-NLS-1$
				"OUT",   //$NON-NLS-1$
				"SELECT", //$NON-NLS-1$
				"OPENED", //$NON-NLS-1$
				"ALLFIELDOUT", //$NON-NLS-1$
				"KEYPRESSED",   //$NON-NLS-1$
				"BEFORESUBMIT", //$NON-NLS-1$
				"AFTERSUBMIT", //$NON-NLS-1$
				"BEFORECLOSE" //$NON-NLS-1$
		});
		
		linkToTrxButton = new Button(this, SWT.RADIO);
	    linkToTrxButton.setSelection(true);
	    linkToTrxButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		// Switching modes changes only the top control and visibility and keeps the other
	    		// mode's widget values; doFinalize clears the unused attributes.
	    		stackLayout.topControl = LinkTrxComposite;
	    		LinkTrxComposite.setVisible(true);
	    		formulaPanel.setVisible(false);
	    		linkToTrx = true;
	    	}
	    });
	    linkToTrxButton.setText(Messages.getString("LinkBeanEditPanel.Link_To_Transaction_3")); //$NON-NLS-1$
	      
		linkToFormulaButton = new Button(this,SWT.RADIO);
		linkToFormulaButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		stackLayout.topControl = formulaPanel;
	    		LinkTrxComposite.setVisible(false);
	    		formulaPanel.setVisible(true);	    		
	    		linkToTrx = false;
	    		
	    	}
	    });
		linkToFormulaButton.setText(Messages.getString("LinkBeanEditPanel.Link_to_Formula_4")); //$NON-NLS-1$
		
		
		Composite composite = new Composite(this, SWT.NONE);
		// The field is final and assigned here, before any listener can run, because both radio
		// listeners read it.
		stackLayout = new StackLayout();
		composite.setLayout(stackLayout);
	
		gridData = new GridData(GridData.FILL_BOTH );
		gridData.horizontalSpan =4;		
		composite.setLayoutData(gridData);
		LinkTrxComposite = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		LinkTrxComposite.setLayout(gridLayout);
		
		Label trxCodeLabel = new Label(LinkTrxComposite, SWT.NONE);
		trxCodeLabel.setText(Messages.getString("LinkBeanEditPanel.TransactionCode__5")); //$NON-NLS-1$
		trxCodeText = new Text(LinkTrxComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 120;
		trxCodeText.setLayoutData(gridData);
		Button trxSelectButton = new Button(LinkTrxComposite,SWT.NONE);
		trxSelectButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		selectLinkTaskCode();
	    	}
	    });
		trxSelectButton.setText(">>"); //$NON-NLS-1$
		
		Label linkModeLabel = new Label(LinkTrxComposite, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		linkModeLabel.setLayoutData(gridData);
		linkModeLabel.setText(Messages.getString("LinkBeanEditPanel.Link_Mode__6")); //$NON-NLS-1$
		
		needInputViewButton = new Button(LinkTrxComposite,SWT.CHECK);
		needInputViewButton.setText(Messages.getString("LinkBeanEditPanel.Need_Input_View_7")); //$NON-NLS-1$

		needOutputViewButton = new Button(LinkTrxComposite,SWT.CHECK);
		needOutputViewButton.setText(Messages.getString("LinkBeanEditPanel.Need_output_View_8")); //$NON-NLS-1$
		
		// The sash puts link-out data on the left and link-in data on the right, split into equal
		// halves by the 1:1 weights.
		SashForm sashForm = new SashForm(LinkTrxComposite, SWT.NONE);
		Composite sashLinkOutComposite = new Composite(sashForm, SWT.NONE);
		gridLayout = new GridLayout();
		sashLinkOutComposite.setLayout(gridLayout);
		
		Label linkOutLabel = new Label(sashLinkOutComposite, SWT.NONE);
		linkOutLabel.setText(Messages.getString("LinkBeanEditPanel.Link_out_data__9")); //$NON-NLS-1$
		linkOutDataPanel = new ServerDataPanel(sashLinkOutComposite, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH );
		linkOutDataPanel.setLayoutData(gridData);
		
		Composite sashLinkInComposite = new Composite(sashForm, SWT.NONE);
		gridLayout = new GridLayout();
		sashLinkInComposite.setLayout(gridLayout);
		Label linkInLabel = new Label(sashLinkInComposite, SWT.NONE);
		linkInLabel.setText(Messages.getString("LinkBeanEditPanel.Link_in_Data__10")); //$NON-NLS-1$
		linkInDataPanel = new ServerDataPanel(sashLinkInComposite, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH );
		linkInDataPanel.setLayoutData(gridData);
		sashForm.setWeights(new int[] {1,1});
		
		gridData = new GridData(GridData.FILL_BOTH );
		gridData.horizontalSpan = 3;
		sashForm.setLayoutData(gridData);
		
		formulaPanel = new ViewFormulaEditorPanel(composite, SWT.NONE);
		// The transaction composite starts on top to match the preselected transaction radio
		// button and linkToTrx being true.
		stackLayout.topControl = LinkTrxComposite;
		this.setSize(600,480);

	}
	 final StackLayout stackLayout;
	/**
	 * initialize 方法注解。
	 */
	public void initialize() {
		
		// The link point combo is filled here only when it is still empty, so calling this after
		// setViewXMLContent does not list the components again.
		if (formulaPanel==null) return;
		if (viewNode != null && linkPointCombo.getItemCount() == 0) {
			linkPointCombo.add("View [Current View]");
			loadViewXMLContent(viewNode);
		}
		formulaPanel.setViewEditorProfile(viewProfile);
		formulaPanel.setFunctionXMLNode(functionNode);
		formulaPanel.setViewXMLContent(viewNode);
	}
	    /**
	     * 执行选择连接服务的读取
	     */
	    final void selectLinkTaskCode() {
	    	String opName = null;
	    	// Opens a dialog for .ttx files, loads the chosen file, then records its path relative
	    	// to the root path on the link bean node.
	    	String[] extensions = {"*.ttx"};
	    	FileDialog fileDialog = new FileDialog(this.getShell(), SWT.OPEN);

	        System.out.println("RootPath:"+rootPath);
	        // With a root path the dialog starts in its designFiles/TellerTrxs folder; without one
	        // it starts in designFiles/MCITrxs relative to the working directory.
	        if (rootPath!=null) {
	    	    fileDialog.setFilterPath(rootPath+"/designFiles/TellerTrxs");
	        } else {
	            fileDialog.setFilterPath("./designFiles/MCITrxs");
	        }
	        fileDialog.setFilterExtensions(extensions);

	        String fileName = fileDialog.open();
	        // Cancelling the dialog gives null and leaves the panel unchanged.
	        if (fileName==null) return;

	        // The file name is recorded below whether or not loading succeeded, because
	        // loadTrxFileInfo reports problems only through dialogs.
	        loadTrxFileInfo(fileName);

	        // rootPath is already stored with forward slashes, so both sides are normalised before
	        // matching. For example, root "C:/ws" and file "C:\ws\designFiles\TellerTrxs\a.ttx"
	        // store "/designFiles/TellerTrxs/a.ttx". A file outside the root stores no file name.
	        fileName = fileName.replace('\\','/');
	        int idx = rootPath == null ? -1 : fileName.indexOf(rootPath);
	        trxFileName = idx == -1 ? null : fileName.substring(rootPath.length());
	        if (linkBeanNode!=null) {
	            linkBeanNode.setAttrValue("trxFileName",trxFileName);
	        }
	    }
	    
	    /**
	     * The file must have a root element, a trxCode attribute and a datas child. Each missing
	     * piece shows an error dialog and returns, keeping the earlier link-in provider; a missing
	     * datas child still leaves the new trxCode in the text field, since that is set first.
	     */
	    private void loadTrxFileInfo(String fileName) {
	    	 try {
		            com.obmerex.ide.editor.XMLElementObjectMaker maker = new com.obmerex.ide.editor.XMLElementObjectMaker();
		            XMLLoader loader = new XMLLoader();
		            loader.addObjectMaker(maker);
					com.obmerex.ide.editor.XMLNode aNode = (com.obmerex.ide.editor.XMLNode) loader.loadXMLFile(fileName);
					//判断如果trx文件,为非法则不加载
					 if (aNode==null) {
						 MessageDialog.openError(this.getShell(),
								   Messages.getString("LinkBeanEditPanel.Error_11"),  //$NON-NLS-1$                      
							        	Messages.getString("LinkBeanEditPanel.Invalide_Teller_Transaction_define_file_!_12"));        //$NON-NLS-1$
							        return;
					 }
					//判断如果trx文件,为非法则不加载
					String trxCode = aNode.getAttrValue("trxCode");
					 if (trxCode==null) {
						 MessageDialog.openError(this.getShell(),
								   Messages.getString("LinkBeanEditPanel.Error_13"),  //$NON-NLS-1$                      
							        	Messages.getString("LinkBeanEditPanel.Invalide_Teller_Transaction_define_file_[trxCode]_not_defined_!_14"));   //$NON-NLS-1$
							        return;
					 }
					 trxCodeText.setText(trxCode);
					 // 如果没有datas则不加载
					 com.obmerex.ide.editor.XMLNode datasNode = aNode.getChild("datas");
					 if (datasNode==null) {
						 MessageDialog.openError(this.getShell(),
								   Messages.getString("LinkBeanEditPanel.Error_15"),  //$NON-NLS-1$                      
									 Messages.getString("LinkBeanEditPanel.Invalide_Teller_Transaction_define_file_[trxCode]_not_defined_!_16"));    //$NON-NLS-1$
							        return;
					 }
					 
				  refDataNode =datasNode;
				  
		          // The linked transaction's data feeds the link-in panel, while setTrxDataNode
		          // feeds the link-out panel from the current transaction.
		          MyDataProvider outDataProvider = new MyDataProvider(refDataNode,dataDictionary);
				  linkInDataPanel.setDataProvider(outDataProvider);
	    	 } catch(Exception e) {
	    		 MessageDialog.openError(this.getShell(),
	    				 Messages.getString("LinkBeanEditPanel.Error_11"),  //$NON-NLS-1$
	    				 e.toString());
	    	 }
	    }
	/**
	 * setRootPath 方法注解
	 * 
	 * @param rootPath
	 *            String
	 */
	public void setRootPath(String rootPath) {
		// Backslashes become forward slashes so selectLinkTaskCode can find the root inside a
		// normalised file name; the argument must be non-null.
		this.rootPath = rootPath.replace('\\','/');
	}
	/**
	 * 设置系统的数据字典
	 * @param node com.obmerex.ide.editor.XMLNode
	 */
	public void setDataDictionary(com.obmerex.ide.editor.XMLNode node) {
		// Kept for the data providers built later, which resolve refIds against it.
		dataDictionary = node;
		linkInDataPanel.setDataDictionary(node);
		linkOutDataPanel.setDataDictionary(node);
	}
	/**
	 * setViewXMLContent 方法注解
	 * 
	 * @param node
	 *            XMLNode
	 */
	public void setViewXMLContent(com.obmerex.ide.editor.XMLNode node) {
		viewNode = node;
		formulaPanel.setViewXMLContent(node);
		// Each call appends entries without clearing the combo, which is why initialize fills it
		// only when it is empty.
		linkPointCombo.add("View [Current View]");
		loadViewXMLContent(node);
	}
	/**
	 * loadViewXMLContent 方法注解
	 * 
	 * @param node
	 *            XMLNode
	 */
	private void loadViewXMLContent(com.obmerex.ide.editor.XMLNode node) {

		java.util.Vector childs = node.getChilds();
		if (childs == null)
			return;
		for (int i = 0; i < childs.size(); i++) {
			com.obmerex.ide.editor.XMLNode aNode = (com.obmerex.ide.editor.XMLNode) childs.elementAt(i);
			if ("#text".equals(aNode.getNodeName()))
				continue;
			String nodeName = aNode.getNodeName();
			// The tree is walked depth first with one "name [NodeName]" entry per element, so a
			// Panel named p1 holding a Field named amt adds "p1 [Panel]" then "amt [Field]".
			// LinkBean, Label and OperationPanel elements are skipped together with everything
			// beneath them.
			if (nodeName.equals("LinkBean") ||
			    nodeName.equals("Label")    ||
			    nodeName.equals("OperationPanel")) {
				continue;
			}

			linkPointCombo.add(aNode.getAttrValue("name") + " ["
					+ aNode.getNodeName() + "]");
			loadViewXMLContent(aNode);
		}
	}
	/**
	 * setFunctionNode 方法注解
	 * 
	 * @param node
	 *            XMLNode
	 */
	public void setFunctionNode(com.obmerex.ide.editor.XMLNode node) {
		functionNode = node;
		formulaPanel.setFunctionXMLNode(node);
	}
	/**
	 * setFunctionProfile 方法注解
	 * 
	 * @param profile
	 *            EditorProfile
	 */
	public void setFunctionProfile(EditorProfile profile) {
		formulaPanel.setFunctionProfile(profile);
	}
	/**
	 * setViewEditorProfile 方法注解
	 * 
	 * @param profile
	 *            EditorProfile
	 */
	public void setViewEditorProfile(EditorProfile profile) {
		viewProfile = profile;
		formulaPanel.setViewEditorProfile(profile); 
	}
	/**
	 * 设置LinkBeanNode
	 * 
	 * @param node
	 *            XMLNode
	 */
	public void setLinkBeanNode(com.obmerex.ide.editor.XMLNode node) {
		linkBeanNode = node;
		// A linkFormula attribute alone decides the mode: if present, the panel opens in formula
		// mode even when transaction attributes also exist.
		if (node.getAttrValue("linkFormula")!=null) {
			formulaPanel.setFormulaStr(node.getAttrValue("linkFormula"));
			linkToTrx = false;
			linkToFormulaButton.setSelection(true);
			linkToTrxButton.setSelection(false);
			formulaPanel.setVisible(true);
			LinkTrxComposite.setVisible(false);
			stackLayout.topControl = formulaPanel;
		} else {
			String trxCode = linkBeanNode.getAttrValue("linkTaskCode");
			if (trxCode!=null) trxCodeText.setText(trxCode);
			trxFileName = linkBeanNode.getAttrValue("trxFileName");
			if (trxFileName!=null) {
					// The stored file name is relative to rootPath, so setRootPath must be called
					// before this.
					loadTrxFileInfo(rootPath+"/"+trxFileName);
			}
			
			String linkMode = linkBeanNode.getAttrValue("linkTaskMode");
			// The check boxes are not cleared here, so NOINPUT or an unknown value keeps their
			// current state, which is unchecked on a new panel.
			if ("INPUT_SELECT".equals(linkMode)) {
				needInputViewButton.setSelection(true);
				needOutputViewButton.setSelection(true);
			} else if ("INPUT_NOSELECT".equals(linkMode)) {
				needInputViewButton.setSelection(true);
			} else if ("NOINPUT_SELECT".equals(linkMode)) {
				needOutputViewButton.setSelection(true);
			}
		}		
		// Runs in both modes, so a formula-mode node also gains empty data children here;
		// doFinalize removes them again.
		loadLinkBeanInfo();

		String linkPoint = node.getAttrValue("linkPoint");
		if (linkPoint == null)
			return;

		// The link point is stored as component.event and split at the first dot, so amt.OUT gives
		// component amt and event OUT. A value without a dot is removed from the node.
		int idx = linkPoint.indexOf('.');
		if (idx == -1) {
			node.setAttrValue("linkPoint", null);
			return;
		}
		String linkOutComponent = linkPoint.substring(0, idx);
		String event = linkPoint.substring(idx + 1);
		linkEventCombo.setText(event);
		String[] items = linkPointCombo.getItems();
		for (int i = 0; i < items.length; i++) {
			// The name part of each entry, as getLinkOutComponent reads it, must equal the
			// component exactly.
			int b = items[i].indexOf('[');
			// For "amt [Field]" the bracket is at index 4 and the name is "amt"; an entry without
			// a bracket is compared whole.
			String itemName = b > 0 ? items[i].substring(0, b - 1) : items[i];
			if (itemName.equals(linkOutComponent)) {
				linkPointCombo.setText(items[i]);
				break;
			}
		}

	}
	/**
	 * Binds the two data panels to the node's linkInData and linkOutData children, creating empty
	 * ones when they are missing, so the panels edit the link bean node in place.
	 */
	private void loadLinkBeanInfo() {
		if (linkBeanNode == null)
			return;
		if (linkInDataPanel == null)
			return;

		com.obmerex.ide.editor.XMLNode inNode = linkBeanNode.getChild("linkInData");
		if (inNode == null) {
			inNode = new com.obmerex.ide.editor.XMLNode();
			inNode.setNodeName("linkInData");
			linkBeanNode.add(inNode);
		}
		linkInDataPanel.setDataNode(inNode);

		com.obmerex.ide.editor.XMLNode outNode = linkBeanNode.getChild("linkOutData");
		if (outNode == null) {
			outNode = new com.obmerex.ide.editor.XMLNode();
			outNode.setNodeName("linkOutData");
			linkBeanNode.add(outNode);
		}
		linkOutDataPanel.setDataNode(outNode);
	}
	/**
	 * 设置服务参考数据结点
	 * 
	 * @param node
	 *            XMLNode
	 */
	public void setTrxDataNode(com.obmerex.ide.editor.XMLNode node) {
		trxDataNode = node;
		// dataDictionary must be set first, because the provider resolves each refId against it.
		MyDataProvider inDataProvider = new MyDataProvider(trxDataNode,dataDictionary);
		linkOutDataPanel.setDataProvider(inDataProvider);
	}
	/**
	 * getLinkOutComponent 方法注解
	 * 
	 * @return String
	 */
	public String getLinkOutComponent() {
		String str = linkPointCombo.getText();

		if (str.length() == 0)
			return str;
		// Drops the " [Type]" suffix including the space before the bracket, so "View [Current
		// View]" gives "View"; text typed without a bracket is returned as it is.
		int idx = str.indexOf('[');
		if (idx != -1) {
			return str.substring(0, idx - 1);
		}
		return str;
	}
	/**
	 * getLinkOutEvent 方法注解
	 * 
	 * @return String
	 */
	public String getLinkOutEvent() {
		return linkEventCombo.getText();
	}
	/**
	 * getIsLinkToTrx 方法注解
	 * 
	 * @return boolean
	 */
	public boolean getIsLinkToTrx() {
		return linkToTrx;
	}

	public String getTrxCode() {
		return trxCodeText.getText();
	}

	public boolean getIsHaveOutView() {
		return needOutputViewButton.getSelection();
	}

	public boolean getIsHaveInView() {
		return needInputViewButton.getSelection();
	}
	public String getFormulaStr() {
		return formulaPanel.getFormulaStr();
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * 接收处理编辑结果
	 */
	public void doFinalize() {
		// linkBeanNode must already have been set by setLinkBeanNode. The link point is written as
		// component.event in both modes, for example amt.OUT.
		com.obmerex.ide.editor.XMLNode node = linkBeanNode;
		node.setAttrValue("linkPoint", this.getLinkOutComponent() + "."
				+ getLinkOutEvent());

		if (linkToTrx) {
			// trxFileName is not written here; selectLinkTaskCode sets it when a file is chosen.
			node.setAttrValue("linkTaskCode", getTrxCode());
			// Maps the two check boxes to a mode, the reverse of setLinkBeanNode: both give
			// INPUT_SELECT, input only gives INPUT_NOSELECT, output only gives NOINPUT_SELECT and
			// neither gives NOINPUT.
			String linkMode = "NOINPUT";
			boolean haveInView = getIsHaveInView();
			boolean haveOutView = getIsHaveOutView();
			if (haveInView && haveOutView)
				linkMode = "INPUT_SELECT";
			if (haveInView && !haveOutView)
				linkMode = "INPUT_NOSELECT";
			if (!haveInView && haveOutView)
				linkMode = "NOINPUT_SELECT";
			node.setAttrValue("linkTaskMode", linkMode);
			node.setAttrValue("linkFormula",null);
		} else {
			// Formula mode clears the transaction attributes and removes the data children that
			// loadLinkBeanInfo may have added.
			node.setAttrValue("linkTaskCode",null);
			node.setAttrValue("linkTaskMode",null);
			node.setAttrValue("linkFormula",getFormulaStr());
			com.obmerex.ide.editor.XMLNode inNode = node.getChild("linkInData");
			if (inNode!=null) node.remove(inNode);
			com.obmerex.ide.editor.XMLNode outNode = node.getChild("linkOutData");
			if (outNode!=null) node.remove(outNode);
		}
	}
	/**
	 * Disables SWT's subclass check so this composite can be subclassed.
	 */
	protected void checkSubclass() {
	}
}
