/*
 * Wizard page that loads a business component XML file, lists its operation nodes in a combo and
 * shows the chosen operation's input fields as an editable two-column tree. createControl builds
 * the widgets and then calls init, which fills the id and name fields and selects the first
 * operation. selectOp rebuilds the tree from the operation's input definition, merged with values
 * saved earlier for that operation. Double-clicking a field edits its value. getDebugBizInfo reads
 * the widgets, serializes the tree input and writes it to a per-file properties file, keyed by
 * operation id, so the next run restores it.
 */
package com.obmerex.emp.ide.biz.debug;

import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataElementSerializer;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.emp.propertyeditor.ImplClassSelectEditor;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class BizDebugPage extends WizardPage{

	private Text testClassText;
	private Combo combo;
	private Tree tree;
	private Text bizNameText;
	private Text bizIdText;
	private IFile bizFile;
	private XMLNode bizNode;
	/**
	 * Operation nodes in document order. Index i matches combo item i.
	 */
	private Vector ops = new Vector();
	private TreeViewer treeViewer ;
	private String testClassName;
	
		
	/**
	 * Create the wizard page
	 */
	public BizDebugPage(IFile bizFile,String testClassName) {
		super("wizardPage");
		this.bizFile = bizFile;
		this.testClassName = testClassName;
		setTitle("EMP Application");
		setDescription("业务构件测试");
		
	}

	/**
	 * Create contents of the wizard page
	 * @param parent
	 */
	public void createControl(final Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		
		container.setLayout(new GridLayout());
		setControl(container);
		
		final Composite composite_1 = new Composite(container, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final GridLayout gridLayout = new GridLayout();
		// Four equal columns: row one is label, text spanning two cells and button; row two is id
		// label, id text, name label, name text.
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 4;
		composite_1.setLayout(gridLayout);
		
		final Label testClassLabel = new Label(composite_1, SWT.NONE);
		testClassLabel.setText("测试类");
		
		testClassText = new Text(composite_1, SWT.BORDER);
		// Disabled, so the test class can only change through the select button or the constructor
		// value.
		testClassText.setEnabled(false);
		testClassText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		final Button selectButton = new Button(composite_1, SWT.NONE);
		selectButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				selectClass();
			}
		});
		selectButton.setText("选择");
		
		final Label bizIdLabel = new Label(composite_1, SWT.NONE);
		bizIdLabel.setLayoutData(new GridData());
		bizIdLabel.setText("构件ID");
		
		bizIdText = new Text(composite_1, SWT.BORDER);
		bizIdText.setEnabled(false);
		bizIdText.setLayoutData(new GridData());
		
		final Label bizNameLabel = new Label(composite_1, SWT.NONE);
		bizNameLabel.setLayoutData(new GridData());
		bizNameLabel.setText("构件名称");
		
		bizNameText = new Text(composite_1, SWT.BORDER);
		bizNameText.setEnabled(false);
		bizNameText.setLayoutData(new GridData());
		
		final Group group = new Group(container, SWT.NONE);
		final GridLayout gridLayout_1 = new GridLayout();
		group.setLayout(gridLayout_1);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		final Composite composite = new Composite(group, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		composite.setLayout(new FillLayout());
		
		final Label opLabel = new Label(composite, SWT.NONE);
		opLabel.setText("业务逻辑");
		
		combo = new Combo(composite, SWT.READ_ONLY);
		// Switching operations rebuilds the tree from the saved file. Edits made under the
		// previous operation are not kept, because only the operation current at finish is saved.
		combo.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				selectOp();
			}
		});
		
		final Composite composite_2 = new Composite(group, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite_2.setLayout(new FillLayout());
		treeViewer = new TreeViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		
		tree = treeViewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.addSelectionListener(new SelectionAdapter(){
			// Default selection (double-click or Enter) opens the value editor.
			public void widgetDefaultSelected(SelectionEvent e) {
				editField();
			}
		});
		
		TreeColumn column = new TreeColumn(tree, SWT.NONE);
		column.setWidth(100);
		column.setText("输入数据ID");
		
		column = new TreeColumn(tree, SWT.NONE);
		column.setWidth(100);
		column.setText("测试值");
		
		treeViewer.setLabelProvider(new NodeLabelProvider(this));
		treeViewer.setContentProvider(new NodeContentProvider());
		
		init();

	}
	final void selectClass(){
		String selectedClass = ImplClassSelectEditor.selectClass(bizFile.getProject(), "com.obmerex.emp.ide.biz.debug.EMPDebugger", getShell());
		testClassText.setText(selectedClass);
	}
	
	private void init(){
		this.bizNode = IDEContent.loadXMLContent(bizFile);
		// If the XML cannot be loaded, the page stays with empty fields and no operations.
		if(bizNode == null)return;
		bizIdText.setText(bizNode.getAttrValue("trxCode"));
		bizNameText.setText(bizNode.getAttrValue("trxName"));
		
//		 先解析公共部分，用于业务逻辑下拉列表
		for(int i=0;i<bizNode.getChilds().size();i++){
			XMLNode child = (XMLNode)bizNode.getChilds().elementAt(i);
			if("operation".equals(child.getNodeName())){
				ops.add(child);
			}
		}
				
		// 构造业务逻辑下拉列表
		String[] opsName = new String[ops.size()];
		for(int i=0;i<ops.size();i++){
			XMLNode child = (XMLNode)ops.elementAt(i);
			opsName[i] = child.getAttrValue("id");
		}
		combo.setItems(opsName);
		
		// 选择第一个逻辑运行
		if(ops.size()>0){
			combo.setText(opsName[0]);
			selectOp();
		}
		// SWT's Text.setText rejects null, so a null testClassName leaves the field empty instead
		// of failing.
		try{
			testClassText.setText(testClassName);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Builds the "input" collection from the definition node's children. Each refData becomes a
	 * DataField named by refId. Each refColl either reuses a saved IndexedCollection of that name
	 * or becomes a new one with one row. For example, a definition with refData a and refColl list
	 * containing refData b, and no saved data, yields input{a, list[{b}]} with no values set. A
	 * null definition gives an empty collection.
	 */
	private KeyedCollection getInputKColl(XMLNode defineNode,String savedDatas){
		
		KeyedCollection resultKColl = new KeyedCollection("input");
		if(defineNode == null){
			return resultKColl;
		}
		KeyedCollection refKColl = null;

		try {
			// 之前保存的数据
			refKColl = (KeyedCollection)DataElementSerializer.serializeFrom(savedDatas);
		} catch (Exception e1) {
		}
		
		for(int i=0;i<defineNode.getChilds().size();i++){
			XMLNode child = (XMLNode)defineNode.getChilds().elementAt(i);
			if("refData".equals(child.getNodeName())){
				DataField field = new DataField(child.getAttrValue("refId"));
				try{
					if(null!=refKColl){
						Object value = refKColl.getDataValue(child.getAttrValue("refId"));
						if(value!=null){
							field.setValue(value);
						}
					}
					// A field is added even when no saved value exists, so every defined refData
					// appears in the tree.
					resultKColl.addDataElement(field);
				}catch(Exception e){}
			}
			if("refColl".equals(child.getNodeName())){
				// The saved collection is reused only when it is an IndexedCollection; anything
				// else falls through to a fresh one-row template.
				if(refKColl!=null && refKColl.get(child.getAttrValue("refId"))!=null && refKColl.get(child.getAttrValue("refId")) instanceof IndexedCollection){
					try {
						resultKColl.addIndexedCollection((IndexedCollection)refKColl.get(child.getAttrValue("refId")));
					} catch (Exception e) {}
				}else{
					// A new collection gets one empty row so its nested fields can be shown and
					// edited.
					IndexedCollection icoll = new IndexedCollection(child.getAttrValue("refId"));
					KeyedCollection kcoll = new KeyedCollection();
					icoll.add(kcoll);
					for(int w=0;w<child.getChilds().size();w++){							
						XMLNode childchild = (XMLNode)child.getChilds().elementAt(w);
						if("refData".equals(childchild.getNodeName())){
							DataField field = new DataField(childchild.getAttrValue("refId"));
							try{
								try{
									if(null!=refKColl){
										// Nested values are looked up by refId at the top level of
										// the saved collection, not inside its rows.
										Object value = refKColl.getDataValue(childchild.getAttrValue("refId"));
										if(value!=null){
											field.setValue(value);
										}
									}
								}catch(Exception e){}
								kcoll.addDataElement(field);
							}catch(Exception e){}
						}
					}
					try {
						resultKColl.addIndexedCollection(icoll);
					} catch (Exception e) {}
				}
			}
		}
		return resultKColl;
	}
	
	/**
	 * Matches the combo text against each operation's id attribute and stops at the first match.
	 * If nothing matches, the tree keeps its previous input.
	 */
	private void selectOp(){
		
		String opId = combo.getText();
		
		// 当前选择的逻辑	
		for(int i=0;i<ops.size();i++){
			XMLNode node = (XMLNode)ops.elementAt(i);
			if(opId.equals(node.getAttrValue("id"))){
				XMLNode defineNode = node.getChild("input");
				String savedDatas = getSavedInputData(bizFile,opId);
				KeyedCollection kcoll = getInputKColl(defineNode,savedDatas);
				treeViewer.setInput(kcoll);
				
				return;
			}
		}
	}
	/**
	 * 编辑输入域的值
	 */
	final void editField(){
		StructuredSelection select = (StructuredSelection)treeViewer.getSelection();
		Object object = select.getFirstElement();
		// Only leaf fields are editable; collection nodes are ignored.
		if(object instanceof DataField){
			DataField field = (DataField)object;
			String str = "";
			try{				
				// A non-String value makes the cast throw, leaving the dialog prefilled with an
				// empty string.
				str = (String)field.getValue();
			}catch(Exception e){}
			InputDialog dia = new InputDialog(getShell(), "设定测试值", field.getName(), str, null);
			if(dia.open() == InputDialog.OK){
				// The edited value is stored as a String; refresh redraws the value column.
				field.setValue(dia.getValue());
				treeViewer.refresh();
			}
		}
		boolean isKeyedCollection = object instanceof KeyedCollection;
		
	}
	
	/**
	 * Called by the wizard's performFinish. Besides building the result, it writes the current
	 * input to disk for this operation every time.
	 */
	public DebugBizInfo getDebugBizInfo(){
		DebugBizInfo info = new DebugBizInfo();
		info.bizId = bizIdText.getText();
		info.opId = combo.getText();
		info.testClassName = testClassText.getText();
		// The tree input is the KeyedCollection set by selectOp.
		KeyedCollection kcoll = (KeyedCollection)treeViewer.getInput();
		info.inputDatas = DataElementSerializer.doSerialize(kcoll);
		try {
			DataElementSerializer.serializeFrom(info.inputDatas);
		} catch (Exception e1) {
		}
		saveInputData(bizFile,info.opId,info.inputDatas);
		return info;
	}
	
	/**
	 * KeyedCollection nodes expand to their values. IndexedCollection nodes expand to their rows,
	 * or to the single element from getDataElement when empty. Any other element has no children,
	 * and getParent is unused by the tree here.
	 */
	class NodeContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof KeyedCollection){
				return ((KeyedCollection)inputElement).values().toArray();
			}
			if(inputElement instanceof IndexedCollection){
				Vector result = new Vector();
				IndexedCollection icoll = ((IndexedCollection)inputElement);
				if(icoll.size()>0){
					for(int i=0;i<icoll.size();i++){
						result.add(icoll.get(i));
					}
				}else{
					result.add(icoll.getDataElement());
				}
				return result.toArray();
			}
			return null;
		}
		public Object[] getChildren(Object parentElement) {
			return getElements(parentElement) ;
		}
		public Object getParent(Object element) {
			return null;
		}
		/**
		 * Collections always report children, so even an empty KeyedCollection shows an expander.
		 */
		public boolean hasChildren(Object element) {
			if(element instanceof KeyedCollection){
				return true;
			}
			if(element instanceof IndexedCollection){
				return true;
			}
			return false;
		}
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Column 0 shows an element's name with a shared icon. Column 1 shows a DataField's value as
	 * text. Any exception, such as a field with no value, yields an empty string.
	 */
	static class NodeLabelProvider extends LabelProvider implements ITableLabelProvider{
		
		final BizDebugPage page;
		private Image img;
		NodeLabelProvider(BizDebugPage page){
			this.page = page;
		}
		public String getColumnText(Object element, int columnIndex) {
			
			try{
				if(columnIndex == 0){
					if(element instanceof DataElement)
						try {
							return ((DataElement)element).getName();
						} catch (Exception e) {}
					return "";
				}
				if(columnIndex == 1){
					if(element instanceof DataField){
						return  (String)((DataField)element).getValue().toString();
					}
					return "";
				}
				
			}catch(Exception e){
			}
			return "";
		}
		public Image getColumnImage(Object element, int columnIndex) {
			if(columnIndex == 0){
				// The icon is created once on first use and released in dispose.
				if(img == null){
					img = new Image(null,ECCIDEPlugin.getFile("/icons/page_white_gear.png"));
				}
				return img;
			}
			return null;
		}
		public void dispose() {
			if(img != null){
				img.dispose();
				img = null;
			}
			super.dispose();
		}
	}
	
	/**
	 * Returns the debug folder under the project location, creating it and any missing parents on
	 * first use. The path is built with backslash separators and ends with one.
	 */
	private String getTempPath(){    	
    	String str = bizFile.getProject().getLocation().toOSString();
		str = str+"\\designFiles\\.debug\\bizs\\";
		File folder = new File(str);
    	if(!folder.exists()){
    		folder.mkdirs();
    	}
    	return str;
    }
    
    /**
     * Reads the properties file named after the biz file and returns the entry for opId. It
     * returns null when the key is absent or any I/O step fails. A missing file is created empty
     * first.
     */
    public String getSavedInputData(IFile bizfile,String opId){
    	try{
    		Properties properties = new Properties();
        	File propertyFile = new File(getTempPath()+"\\"+bizfile.getName()+".properties");
        	if(!propertyFile.exists()){
        		propertyFile.createNewFile();
        	}
			FileInputStream in = new FileInputStream(propertyFile);
			try{
				properties.load(in);
			}finally{
				in.close();
			}
			return properties.getProperty(opId);
		}catch(Exception e){
			return null;
		}
    }
 
	/**
	 * Read-modify-write: existing entries for other operations are loaded first so that only
	 * opId's value is replaced. Failures are silently ignored.
	 */
	private void  saveInputData(IFile bizfile,String opId,String inputDatas){
		try{
    		
			Properties properties = new Properties();
        	File propertyFile = new File(getTempPath()+"\\"+bizfile.getName()+".properties");
        	if(!propertyFile.exists()){
        		propertyFile.createNewFile();
        	}
			FileInputStream in = new FileInputStream(propertyFile);
			try{
				properties.load(in);
			}finally{
				in.close();
			}
			properties.setProperty(opId, inputDatas);            
            FileOutputStream os =  new FileOutputStream(propertyFile);
            properties.save(os,"");
            os.flush();
            os.close();
		}catch(Exception e){
		}
	}
	
}
