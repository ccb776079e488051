/*
 * Builds a tabbed SWT editor for one transaction XML node: an info tab bound to the node's
 * attributes and document, then data, flow, service and format tabs handed to child panels. The
 * constructor creates every tab, and the setters pass the shared dictionary, profile, channel and
 * package settings on to those child panels. setTrxNode then binds the node, adds any missing
 * "datas", "services" or "formats" child before giving it to a panel, and loads the flow tab. The
 * info-tab listeners write straight into trxNode, so setTrxNode must run before any edit event.
 * The flow tab fills two text views from the "imp" and "ref" children and a tree of actions from
 * "ref", and writes edits of the first view back into "imp".
 */
package com.obmerex.ide.editor.template;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.EditorBeanPropertyPanel;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.business.BusinessDataPanel;
import com.obmerex.ide.editor.format.FormatsEditPanel;
import com.obmerex.ide.editor.service.ServiceMainPanel;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editor.transaction.HostAccessPanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.editors.TemplatePublicEditor;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class TPFEPanel extends Composite implements DataProvider {
	
	/**
	 * Loaded once per class: rimg marks the flow tree's root item, eimg each action item, and uimg
	 * and dimg are swapped on the flow label to show the enlarged or the split state.
	 */
	public static final Image rimg = com.swtdesigner.ResourceManager.getImage(TPFEPanel.class, "/icons/flow.gif");
	public static final Image eimg = com.swtdesigner.ResourceManager.getImage(TPFEPanel.class, "/icons/bullet_green.png");
	public static final Image uimg = com.swtdesigner.ResourceManager.getImage(TPFEPanel.class, "/images/head.gif");
	public static final Image dimg = com.swtdesigner.ResourceManager.getImage(TPFEPanel.class, "/images/foot.gif");
	
	/**
	 * Public so it can be copied into serviceMainPanel at construction; setTrxNode also uses it to
	 * read the data type settings.
	 */
	public IProject project = null;

	/**
	 * 文本框
	 */
	private Text documentText;
	private Text trxNameText;
	private Text trxCodeText;

	/**
	 * 选择卡
	 */
	private TabFolder tabFolder = null;
	private XMLNode dataDictionary;
	private XMLNode hostSettings;
	private XMLNode channelSettings;
	private XMLNode packageTypeNode;

	/**
	 * 当前的交易节点对象
	 */
	XMLNode trxNode;
	/**
	 * 数据节点对象
	 */
	private XMLNode datasNode;
	
	private EditorProfile dataEditorProfile;

	/**
	 * TPFC Flow
	 */
	TPFEPComposite trxFlowPanel;
	private HostAccessPanel hostAccessPanel;
	private BusinessDataPanel bizDataDefPanel;
	private ServiceMainPanel serviceMainPanel;
	private FormatsEditPanel fmtPanel;
	Label chainToLabel;
	Combo channelSellectCombo;
	Button nonSessionButton;
	private String bizGrup;

	public void setFunctionProfile(EditorProfile editorProfile) {
	}

	public void setFunctionNode(XMLNode function) {
	}

	public void setFlowEditorProfile(EditorProfile value) {
	}

	public void setServiceEditorProfile(EditorProfile value) {
		serviceMainPanel.setServiceEditorProfile(value);
	}
	
	public void setExternResource(XMLNode value) {
		externResourceNode = value;
	}
	
	/**
	 * The profile goes to the data, service and format tabs; these panels exist from the
	 * constructor on, so the setters work any time after it.
	 */
	public void setDataDictionaryEditorProfile(EditorProfile value) {
		this.dataEditorProfile = value;
		bizDataDefPanel.setDataDictionaryEditorProfile(value);
		serviceMainPanel.setDataEditorProfile(value);
		fmtPanel.setDataDictionaryEditorProfile(value);
	}
	
	public void setDataDictionary(XMLNode value){
		this.dataDictionary = value;
		bizDataDefPanel.setDataDictionary(value);
		serviceMainPanel.setDataDictionary(value);
		fmtPanel.setDataDictionary(value);
	}
	
	public void setRootPath(String value){
		serviceMainPanel.setRootPath(value);
	}

	public void setStateEditorProfile(EditorProfile value) {
	}

	public void setCommonStates(XMLNode states) {
	}

	public void setCommonStateMachine(XMLNode machine) {
	}

	public void setStateMachineEditorProfile(EditorProfile value) {
	}

	public void setCommonServiceNode(XMLNode value) {
		serviceMainPanel.setCommonServiceNode(value);
	}

	public void setHostSettings(XMLNode value) {
		this.hostSettings = value;
	}

	public void setPackageTypeNode(XMLNode value) {
		this.packageTypeNode = value;
		fmtPanel.setPkgTypeXMLNode(value);
	}

	/**
	 * Tabs are added in this order: info (0), data (1), flow (2), service (3), format (4);
	 * getSelectPage and setSelectPage use these indices. No transaction is bound yet, so trxNode
	 * stays null until setTrxNode.
	 */
	public TPFEPanel(Composite parent, int style,IProject project,String bizGrup) {
		super(parent, style);
		this.project = project;
		this.bizGrup = bizGrup;
		setLayout(new FillLayout());

		tabFolder = new TabFolder(this, SWT.NONE);

		// 交易信息
		TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
		tabItem1.setText("信息");

		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		composite.setLayout(gridLayout);

		tabItem1.setControl(composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText("ID:");

		trxCodeText = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData();
		trxCodeText.setLayoutData(gridData);
		trxCodeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// An emptied field stores null instead of an empty string.
				if (trxCodeText.getText().length() > 0) {
					trxNode.setAttrValue("trxCode", trxCodeText.getText());
				} else {
					trxNode.setAttrValue("trxCode", null);
				}

			}
		});

		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText("名称");

		trxNameText = new Text(composite, SWT.BORDER);
		final GridData gridData_1 = new GridData(GridData.FILL_HORIZONTAL);
		trxNameText.setLayoutData(gridData_1);
		trxNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (trxNameText.getText().length() > 0) {
					trxNode.setAttrValue("trxName", trxNameText.getText());
				} else {
					trxNode.setAttrValue("trxName", null);
				}

			}
		});
		
		nonSessionButton = new Button(composite, SWT.CHECK);
		GridData gridData_5 = new GridData();
		gridData_5.horizontalSpan = 2;
		nonSessionButton.setLayoutData(gridData_5);
		nonSessionButton.setText("无 Session");
		
		chainToLabel = new Label(composite, SWT.NONE);
		chainToLabel.setText("链接到 Context");
		
		channelSellectCombo = new Combo(composite, SWT.READ_ONLY);
		channelSellectCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stores the combo's text, which is either "Root" or one of the channel ids added
				// by setChannelsSettingsNode.
				trxNode.setAttrValue("chainedChannelId", channelSellectCombo.getText());
			}
		});
		GridData gridData_6 = new GridData(GridData.FILL_HORIZONTAL);
		channelSellectCombo.setLayoutData(gridData_6);
		
		nonSessionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stores the strings "true" or "false"; setTrxNode shows the chain controls again
				// only for an exact "true".
				if (nonSessionButton.getSelection()) {
					trxNode.setAttrValue("nonSessionTrx", "true");
					chainToLabel.setVisible(true);
					channelSellectCombo.setVisible(true);
				} else {
					trxNode.setAttrValue("nonSessionTrx", "false");
					chainToLabel.setVisible(false);
					channelSellectCombo.setVisible(false);
				}
			}
		});

		Label label_7 = new Label(composite, SWT.NONE);
		GridData gridData_8 = new GridData();
		gridData_8.horizontalSpan = 4;
		label_7.setLayoutData(gridData_8);
		label_7.setText("说明");

		documentText = new Text(composite, SWT.BORDER | SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL);
		GridData gridData_9 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		gridData_9.heightHint = 120;
		gridData_9.horizontalSpan = 4;
		documentText.setLayoutData(gridData_9);
		documentText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {

				// The document is rewritten on every change, so an emptied box stores empty text.
				trxNode.setDocument(documentText.getText());

			}
		});

		Label label_2 = new Label(composite, SWT.NONE);
		GridData gridData_2 = new GridData();
		gridData_2.horizontalSpan = 4;
		label_2.setLayoutData(gridData_2);
		label_2.setText("属性");

		EditorBeanPropertyPanel trxPropertyPanel = new EditorBeanPropertyPanel(
				composite, SWT.NONE);
		GridData gridData_3 = new GridData(GridData.FILL_BOTH);
		gridData_3.horizontalSpan = 4;
		trxPropertyPanel.setLayoutData(gridData_3);

		
	
		// 数据，
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("数据");
		bizDataDefPanel = new BusinessDataPanel(tabFolder, true, SWT.NONE);
		tabItem.setControl(bizDataDefPanel);

		// 流程
		TabItem tabItem_1 = new TabItem(tabFolder, SWT.NONE);
		tabItem_1.setText("流程");
		trxFlowPanel = new TPFEPComposite(tabFolder, SWT.NONE);
		tabItem_1.setControl(trxFlowPanel);

		

		// 服务
		TabItem tabItem_3 = new TabItem(tabFolder, SWT.NONE);
		tabItem_3.setText("服务");

		serviceMainPanel = new ServiceMainPanel(tabFolder, SWT.NONE,this.bizGrup);
		serviceMainPanel.project = this.project;
		tabItem_3.setControl(serviceMainPanel);
		
		
		// 报文来关联
		TabItem tabItem_10 = new TabItem(tabFolder, SWT.NONE);
		tabItem_10.setText("报文");

		fmtPanel = new FormatsEditPanel(tabFolder, SWT.NONE);
		tabItem_10.setControl(fmtPanel);
		
		// Gives the format tab this panel as its DataProvider.
		fmtPanel.setDataProvider(this);

	}

	public void dispose() {
		super.dispose();
		trxNameText.dispose();
		trxCodeText.dispose();

	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void setCommonFlowNode(XMLNode commonFlowNode) {

	}

	/**
	 * The combo gets "Root" first, then the id of each child named "channel". For example,
	 * children channel a, host x, channel b give Root, a, b. The full settings node still goes to
	 * the format, service and data panels.
	 */
	public void setChannelsSettingsNode(XMLNode channelSettings) {
	
		this.channelSettings = channelSettings;
		channelSellectCombo.add("Root");
		for (int i = 0; i < this.channelSettings.getChilds().size(); i++) {
			XMLNode aNode = (XMLNode) this.channelSettings.getChilds().elementAt(i);

			if ("channel".equals(aNode.getNodeName())) {
				channelSellectCombo.add(aNode.getAttrValue("id"));
			}
		}
		
		this.fmtPanel.setChannelSettings(channelSettings);
		this.serviceMainPanel.setChannelSettings(channelSettings);
		this.bizDataDefPanel.setChannelSettings(channelSettings);
	}

	/**
	 * 设置该交易所对应的配置节点
	 * 
	 * @param trxNode
	 */
	public void setTrxNode(XMLNode trxNode) {
		// Assigned before any setText below, because each setText fires a modify listener that
		// writes the same value back into this.trxNode.
		this.trxNode = trxNode;
		if (trxNode.getAttrValue("trxCode") != null) {
			trxCodeText.setText(trxNode.getAttrValue("trxCode"));
		}
		if (trxNode.getAttrValue("trxName") != null) {
			trxNameText.setText(trxNode.getAttrValue("trxName"));
		}
		// Only the exact value "true" shows the chain label and combo; any other value, or none,
		// hides them.
		if("true".equals(trxNode.getAttrValue("nonSessionTrx"))){
			nonSessionButton.setSelection(true);
			chainToLabel.setVisible(true);
			channelSellectCombo.setVisible(true);
			String chainedChannelId = trxNode.getAttrValue("chainedChannelId");
			if(chainedChannelId != null){
				channelSellectCombo.setText(chainedChannelId);
			}
		}else{
			chainToLabel.setVisible(false);
			channelSellectCombo.setVisible(false);
		}
		
		if (trxNode.getDocument() != null) {
			documentText.setText(trxNode.getDocument());
		}
		
		// A missing child is created and added to trxNode, so each child panel always gets a
		// non-null node to edit, and the saved XML gains that element.
		datasNode = this.trxNode.getChild("datas");
		if (datasNode == null) {
			XMLNode dsNode = new XMLNode();
			dsNode.setNodeName("datas");
			this.trxNode.add(dsNode);
			datasNode = dsNode;
		}
		

		XMLNode svcNode = this.trxNode.getChild("services");
		if (svcNode == null) {
			svcNode = new XMLNode();
			svcNode.setNodeName("services");
			this.trxNode.add(svcNode);

		}
		this.serviceMainPanel.setSelfDefineNode(this.trxNode);
		this.serviceMainPanel.setServiceXMLNode(svcNode);
		bizDataDefPanel.setDataXMLNode(datasNode);
		bizDataDefPanel.creatDictDropTarget();
		// Data type definitions come from the project settings file; if reading them throws, the
		// data panel is left without them.
		try{
			// 数据类型定义的配置节点
			XMLNode dataType = IDEContent.getSettingNode(this.project, IDEConstance.DATA_TYPE_DEF_FILE);
			bizDataDefPanel.setDataTypeDefNode(dataType);
		}catch(Exception e){
			
		}
		
		XMLNode fmtsNode = this.trxNode.getChild("formats");
		if (fmtsNode == null) {
			XMLNode frmNode = new XMLNode();
			frmNode.setNodeName("formats");
			this.trxNode.add(frmNode);
			fmtsNode = frmNode;
		}
		this.fmtPanel.setFormatSettings(fmtsNode);
		// initFlow runs first; initFlowCtrl only needs trxFlowPanel's label, so it works even when
		// initFlow returned early.
		this.initFlow();
		this.initFlowCtrl();
		
	}
	
	/** 放大缩小窗口 */
	public void initFlowCtrl() {
		// Starts in the split state: dimg shown, sefullsize false.
		this.trxFlowPanel.label.setImage(dimg);
		sefullsize = false;
		this.trxFlowPanel.label.addMouseListener(new org.eclipse.swt.events.MouseAdapter(){
			public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent e){
				if (sefullsize) {
					sefullsize = false;
					trxFlowPanel.sashForm_1.setWeights(new int[]{1, 1});
					trxFlowPanel.label.setImage(dimg);
				} else {
					// Enlarging gives the first pane all height but the label's. For example, a
					// 400-pixel sash and a 20-pixel label give weights {380, 20}.
					int wh = trxFlowPanel.sashForm_1.getBounds().height;
					int lh = trxFlowPanel.label.getBounds().height;
					sefullsize = true;
					trxFlowPanel.label.setImage(uimg);
					trxFlowPanel.sashForm_1.setWeights(new int[]{wh - lh, lh});
				}
			}
		});
	}
	
	/**
	 * The "imp" node that mod rewrites; while it is null, mod does nothing.
	 */
	public XMLNode curENode = null;
	/**
	 * True while the flow pane is enlarged by a double-click on the label.
	 */
	public boolean sefullsize = false;
	
	/** 初始化流程相关编辑器 */
	public void initFlow() {
		
		// Without a "ref" child no flow views are built and no tree or text listeners are added.
		XMLNode flw = trxNode.getChild("ref");
		if (flw == null) {
			return;
		}
		
		// txte shows the "imp" content and stays editable; txts shows the "ref" content and is
		// made read-only at the end.
		trxFlowPanel.txte = new TPFSView(trxFlowPanel.cps1,TPFSView.getCompositeRuler(),SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);
		trxFlowPanel.txts = new TPFSView(trxFlowPanel.cps3,TPFSView.getCompositeRuler(),SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);
		trxFlowPanel.txte.initX();
		trxFlowPanel.txts.initX();
		
		// load flow
		try {			
			XMLNode imp = trxNode.getChild("imp");
			// Node values are trimmed before TPFProvider.getFromBASE64, so whitespace around the
			// XML text value does not reach it.
			String ctx = imp.getStrNodeValue().trim();
			String xml = TPFProvider.getFromBASE64(ctx);
			trxFlowPanel.txte.setText(xml);
			// curENode is set only after the "imp" text loaded without an exception, so mod stays
			// inactive if that step failed on a first load.
			curENode = imp;
			
			ctx = flw.getStrNodeValue().trim();
			xml = TPFProvider.getFromBASE64(ctx);
			trxFlowPanel.txts.setText(xml);
			
			// Wrapping in <n> gives the text a single root, so content with several top-level
			// elements still parses and templateFlow can be looked up as a child.
			xml = new StringBuffer("<n>").append(xml).append("</n>").toString();
			XMLNode n = TemplatePublicEditor.loadXMLString(xml);
			
			n = n.getChild("templateFlow");
			TreeItem tr = new TreeItem(trxFlowPanel.tree,SWT.NONE);
			
			tr.setText("templateFlow");
			tr.setImage(rimg);
			
			// When templateFlow is missing, the root item gets no action children; the tree and
			// editor listeners below are still attached.
			Vector v = n == null ? new Vector() : n.getChilds();
			for(int i=0;i<v.size();i++){
				n = (XMLNode)v.get(i);
				if("action".equals(n.getNodeName())){
					TreeItem ti = new TreeItem(tr,SWT.NONE);
					// For an action with id "a1" and implClass "Log" the label reads "a1 [Log]";
					// the XMLNode is kept as item data for sel1 and sel2.
					String lab = new StringBuffer().append(n.getStrAttrValue("id")).append(" [").append(n.getStrAttrValue("implClass")).append("]").toString();
					ti.setText(lab);
					ti.setImage(eimg);
					ti.setData(n);
				}
			}
			tr.setExpanded(true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A single selection calls sel1; a default selection (double-click or Enter in an SWT
		// tree) calls sel2.
		trxFlowPanel.tree.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				sel1();
			}
			public void widgetDefaultSelected(SelectionEvent e){
				sel2();
			}
		});
		// Every edit of the first view re-encodes its whole text into curENode.
		trxFlowPanel.txte.getTextWidget().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				mod();
			}
		});
		
		trxFlowPanel.txts.setEditable(false);
		
	}
	/**
	 * Builds text from each "implNode" child of "imp", or returns "" if there is no "imp". For id
	 * "a" and implClass "C" the block is a newline, eight spaces, <implNode id="a" implClass="C">,
	 * a newline, the getFromBASE64 text of the node, a newline and eight-space </implNode>. Other
	 * children are skipped.
	 */
	public static String getFlowIns(XMLNode tnode){
		XMLNode imp = tnode.getChild("imp");
		
		if (imp == null) {
			return "";
		}
		StringBuffer sbuf = new StringBuffer("");
		Vector v = imp.getChilds();
		for(int i=0;i<v.size();i++){
			XMLNode t = (XMLNode)v.get(i);
			if("implNode".equals(t.getNodeName())){
				sbuf.append(
				new StringBuffer().append("\n")
				.append("        <implNode id=\"").append(t.getStrAttrValue("id")).append("\" implClass=\"").append(t.getStrAttrValue("implClass")).append("\">").append("\n")
				.toString());
				String ctx = t.getStrNodeValue().trim();
				String xml = TPFProvider.getFromBASE64(ctx);
				sbuf.append(xml);
				sbuf.append("\n").append("        </implNode>");
			}
		}
		return sbuf.toString();
	}
	
	/** 选择节点 */
	public void sel1(){
		TreeItem[] ti = trxFlowPanel.tree.getSelection();
		// Only a single selected item that carries data goes on; the root "templateFlow" item has
		// none.
		if(ti.length!=1) return;
		if(ti[0].getData() == null) return;
		XMLNode n1 = (XMLNode)ti[0].getData();
		String id = n1.getStrAttrValue("id");
		String cs = n1.getStrAttrValue("implClass");
		String implNodeText = new StringBuffer().append("<implNode id=\"").append(id).append("\" implClass=\"").append(cs).append("\">").toString();
		String txt = trxFlowPanel.txte.getText();
		// A literal indexOf, so the id, implClass, attribute order and quoting must match the text
		// exactly; the first match is selected.
		int loc1 = txt.indexOf(implNodeText);
		if(loc1<0) return;
		trxFlowPanel.txte.setSelection(loc1, loc1+implNodeText.length());
	}
	
	/** 双击选择节点 */
	public void sel2(){
		TreeItem[] ti = trxFlowPanel.tree.getSelection();
		if(ti.length!=1) return;
		if(ti[0].getData() == null) return;
		XMLNode n1 = (XMLNode)ti[0].getData();
		String id = n1.getStrAttrValue("id");
		String cs = n1.getStrAttrValue("implClass");
		String implNodeText = new StringBuffer().append("<implNode id=\"").append(id).append("\" implClass=\"").append(cs).append("\">").toString();
		String txt = trxFlowPanel.txte.getText();
		int loc1 = txt.indexOf(implNodeText);
		if(loc1>=0){
			trxFlowPanel.txte.setSelection(loc1, loc1+implNodeText.length());
			return;
		}
		// 如果没有定义, 则插入新节点
		String endTag = "</templateInstance>";
		// The new block goes before the first "</templateInstance>"; without that tag nothing is
		// inserted.
		int loc2 = txt.indexOf(endTag);
		if(loc2<0) return;
		// The new implNode holds one action with empty id, implClass, exp and param, for the user
		// to fill in.
		implNodeText = new StringBuffer().append(implNodeText).append("\r\n            <action id=\"\" implClass=\"\" exp=\"\" param=\"\"/>").append("\r\n        </implNode>\r\n    ").toString();
		txt = new StringBuffer().append(txt.substring(0,loc2)).append("    ").append(implNodeText).append(txt.substring(loc2)).toString();
		trxFlowPanel.txte.setText(txt);
		// setText replaces the document without a modify event, so the text is encoded here.
		mod();
		// The selection starts 4 past loc2 to skip the four spaces put in front of the new block.
		// For example, with loc2 = 200 the block is selected from 204 to 204 + implNodeText.length().
		trxFlowPanel.txte.setSelection(loc2+4, loc2+4+implNodeText.length());
		
	}
	
	/** 当前更新 */
	public void mod(){
		if(curENode == null) return;
		// The whole text is encoded each time and replaces the node's value, not just the changed
		// part.
		String ctx = TPFProvider.getBASE64(trxFlowPanel.txte.getText());
		curENode.setNodeValue(ctx);
	}
	
	
	public Vector getDatas() {
		// Returns the children of datasNode.clone(), not of datasNode; datasNode is only set by
		// setTrxNode.
		return ((XMLNode) datasNode.clone()).getChilds();
	}

	public void editorFocusGained() {
	}
	
	/**
	 * Any exception reports the first tab, index 0.
	 */
	public int getSelectPage(){
		try{
			return tabFolder.getSelectionIndex();
		}catch(Exception e){
			return 0;
		}
		
	}
	
	/**
	 * An out-of-range index or any exception from the tab folder is ignored, leaving the current
	 * tab selected.
	 */
	public void setSelectPage(int index,String opId){
		try{
			tabFolder.setSelection(index);
		}catch(Exception e){
			
		}	
		
	}
	
	private XMLNode externResourceNode;
	
}
