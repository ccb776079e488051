/*
 * Shows the jspView children of a views XML node as a flat, two-column list (page id and url) and
 * lets the user add, delete, edit and reset those entries. The constructor builds the widgets and
 * passes null project and node to setInput. A later setInput call binds the real node, records
 * existing ids and sets button visibility. New entries get ids of the form "view" plus a number
 * from getObjectName, kept unique through the objNames list and the per-prefix counters in
 * objNameSequences. A double-click opens the editor class named in the editor profile, and a
 * single click stores the row's node for getSelect.
 */
package com.obmerex.emp.ide.mvc;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.refactor.editor.XMLElementWrapper;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MVCViewPanel extends Composite {
	
	/**
	 * 页面列表的TreeViewer
	 */
	private TreeViewer jspListViewer;
	
	/**
	 * jspListViewer的树控件
	 */
	protected Tree tree_1;
	
	/**
	 * MVCFile节点下的views节点
	 */
	private XMLNode views = null;
	
	/**
	 * 当前工程
	 */
	private IProject project = null;
	
	/**
	 * 是否显示按钮
	 */
	private boolean withButton = false;

	/**
	 * Owned by this panel and disposed by the listener added in the constructor, so widgets made
	 * through it must not outlive the panel.
	 */
	private FormToolkit toolkit = new FormToolkit( Display.getCurrent() );

	/**
	 * 当前选中的节点，比如views下的一个jspView节点
	 */
	XMLNode selectNode = null;
	
	private Button button_1 = null;
	private Button button_2 = null;
	private Button button_3 = null;

	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public MVCViewPanel(Composite parent, int style) {
		super(parent, style);
		// Frees the toolkit's resources when the panel goes away; the panel's own dispose only
		// calls super.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		setLayout(new FillLayout());
		final Composite listComposite = toolkit.createComposite(this, SWT.NONE);
		final GridLayout gridLayout_1 = new GridLayout();
		listComposite.setLayout(gridLayout_1);
		toolkit.paintBordersFor(listComposite);
		
		toolkit.createLabel(listComposite, "\u9875\u9762\u5217\u8868", SWT.NONE);
		
		final Composite treeComposite = toolkit.createComposite(listComposite, SWT.NONE);
		final GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		treeComposite.setLayoutData(gridData);
		treeComposite.setLayout(new FillLayout());
		toolkit.paintBordersFor(treeComposite);
		
		// The tree's two columns are filled by ViewLabelProvider by index: 0 is the id attribute,
		// 1 is the url attribute.
		jspListViewer = new TreeViewer(treeComposite, SWT.BORDER | SWT.FULL_SELECTION );
		
		/**
		 * MVC的页面列表
		 */
		tree_1 = jspListViewer.getTree();
		tree_1.setHeaderVisible(true);
		tree_1.setLinesVisible(true);
		toolkit.adapt(tree_1, true, true);
		
		final TreeColumn idColumn = new TreeColumn(tree_1, SWT.NONE);
		idColumn.setWidth(100);
		idColumn.setText("\u9875\u9762ID");
		
		final TreeColumn urlColumn = new TreeColumn(tree_1, SWT.NONE);
		urlColumn.setWidth(100);
		urlColumn.setText("\u9875\u9762URL");
		jspListViewer.setLabelProvider(new ViewLabelProvider(this));   //标签提供器。直接在ViewLabelProvider里面配置了图标
		jspListViewer.setContentProvider(new ViewContentProvider());   //内容提供器。在这里确定有多少节点添加进tree即将显示。
		
		// SWT calls listeners in the order they were added, so this handler sets selectNode before
		// any listener that an enclosing panel adds later on tree_1.
		tree_1.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection (double-click or Enter) opens the profile editor for the row.
				editJsp();
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					// With an empty selection, getSelection()[0] throws and the empty catch keeps
					// the previous selectNode.
					selectNode = (XMLNode)tree_1.getSelection()[0].getData();   //获取被选择的node
					
				}catch(Exception ex){
					
				}
			}
			
		});
		
		final Composite buttonComposite = toolkit.createComposite(listComposite, SWT.NONE);
		buttonComposite.setLayout(new RowLayout());
		toolkit.paintBordersFor(buttonComposite);
		
		button_1 = toolkit.createButton(buttonComposite, "\u6dfb\u52a0\u9875\u9762\u5f15\u7528", SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				addJsp();
			}
		});                                      //添加页面引用 按钮
		
		button_2 = toolkit.createButton(buttonComposite, "\u5220\u9664\u9875\u9762\u5f15\u7528", SWT.NONE);
		button_2.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				deleteJsp();
			}
		});                                        //删除页面引用  按钮
		
		button_3 = toolkit.createButton(buttonComposite, "\u4fee\u6539\u9875\u9762\u5f15\u7528", SWT.NONE);
		button_3.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				resetJsp();
			}
		});                                        //修改页面引用  按钮
		// At this point views is still null, so the loop in setInput throws and is caught before
		// the button visibility lines run; the buttons stay visible until a later setInput call.
		setInput(project, views, withButton);

	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * 编辑jsp
	 */
	public void editJsp(){
		try{
		// With no row selected this is null, and the next line throws into the empty catch, so
		// nothing opens.
		final XMLNode jspNode = (XMLNode)((StructuredSelection)jspListViewer.getSelection()).getFirstElement();   //选择的节点
		final Element element = IDEProfile.getEditorProfile(project, IDEConstance.UIFLOW_PRF).getElement(jspNode.getNodeName());
		final XMLElementWrapper wrapper = new XMLElementWrapper( jspNode, element );

		if(element.getEditClass()==null){
			return;
		}

		// The class named by the profile element is created by reflection and must implement
		// ObjectEditor; a missing class or wrong type ends in the empty catch.
		ObjectEditor objEditor = (ObjectEditor)Class.forName(element.getEditClass()).newInstance();
		Object result = objEditor.editObject(wrapper, getShell(), "\u9875\u9762\u5c5e\u6027\u8bbe\u7f6e");
		// The list is redrawn only when the editor returns a result and reports a change.
		if(result==null||!objEditor.isChanged()){
			return;
		}
		jspListViewer.refresh();
		}catch(Exception e){}
	}
	
	//添加页面引用
	public void addJsp(){
		ViewsWizard wizard = new ViewsWizard(); 
		XMLNode[] newViews = wizard.getViews();
		for(int k=0;k<newViews.length; k++){
			XMLNode jspNode = newViews[k];
			// Each wizard node gets a fresh id before it is added, e.g. with counter 3 the first
			// node becomes view4 and the next view5.
			jspNode.setAttrValue("id", getObjectName("view"));
			
			objNames.add(jspNode.getAttrValue("id"));
			addObjectName("view", jspNode.getAttrValue("id"));
			// The nodes are appended directly to the bound views node, so the change shows in the
			// XML tree that the caller passed to setInput.
			views.add(jspNode);
		}
		jspListViewer.refresh();
	}
	
	public void resetJsp(){
		try{
			XMLNode jspNode = (XMLNode)((StructuredSelection)jspListViewer.getSelection()).getFirstElement();   //选择的节点
			if(jspNode!=null){
				// The wizard works on the selected node; refresh then redraws every row from the
				// views node.
				ViewWizard wizard = new ViewWizard();
				wizard.setXMLNode(jspNode);
			
				jspNode = wizard.getXMLNode(); 
				jspListViewer.refresh();
			}
		}catch(Exception e){
			
		}
	}
	
	public void deleteJsp(){
		try{
			XMLNode jspNode = (XMLNode)((StructuredSelection)jspListViewer.getSelection()).getFirstElement();   //选择的节点
			if(jspNode==null){
				return;
			}
			// Asks for confirmation; declining leaves the node and the id registry untouched.
			boolean result = MessageDialog.openConfirm(null, "\u786e\u8ba4", "\u786e\u8ba4\u5220\u9664\u8be5\u9875\u9762?");
			if(result){
				// Dropping the id lets isValidName accept it again. The counter in
				// objNameSequences is not lowered, so getObjectName keeps counting upward from its
				// highest value.
				objNames.removeElement(jspNode.getAttrValue("id"));
				views.remove(jspNode);
				jspListViewer.refresh();
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Maps a prefix such as "view" to the highest number seen or issued for it; getObjectName and
	 * addObjectName keep it up to date.
	 */
	private Hashtable objNameSequences = new Hashtable();

    //已使用的objName列表
	private Vector objNames=new Vector();
	
	/** 根据元素名生成一个唯一的objectName
	 *
	 * @return
	 */
	protected String getObjectName( String elementName ){
		// On the first call for a prefix there is no counter, so the result is prefix+"0" and the
		// counter becomes 0. After that the counter plus one is tried and raised until isValidName
		// accepts it: with counter 2 and view3 already in objNames, the result is view4 and the
		// counter becomes 4.
		Integer sequence = (Integer)objNameSequences.get( elementName );
		int sec = 0;
        String objName = elementName + "0";              //一般初始都是0
		if( sequence != null ){
			sec = sequence.intValue() + 1;
            objName = elementName + String.valueOf(sec);  //比如view5
			while (!isValidName(objName)){             //序号逐个加一，直到名字可用为止
				sec = sec+1;
				objName = elementName + String.valueOf(sec);
			}
			sequence = new Integer(sec);
			objNameSequences.put( elementName, sequence );
			return objName;
		}
		sequence = new Integer(sec);
		objNameSequences.put( elementName, sequence );
		return objName;    //比如return view0.
	}
	
	/**
	 * 判断该名是否可以用
	 * @param name 原名字
	 * @return result true为可用，false为不可用
	 */
	public boolean isValidName(String name){
		boolean result = true;
		// Exact, case-sensitive match against every used name; name must not be null, because
		// equals is called on it.
		for(int i=0; i<objNames.size(); i++){   
			String aName = (String)objNames.elementAt(i);
			if(name.equals(aName)){
				result = false;
				return result;
			}
		}
		return result;
	}
	
	/**
	 * 向objectName集合中加入新的objectName
	 * @param elementName
	 * @param objName
	 */
	protected void addObjectName( String elementName, String objName ){
		// A null prefix or name is ignored and nothing is recorded.
		if( elementName == null || objName == null){
			return;
		}else{
			objNames.addElement(objName);
			// Only a name longer than its prefix is parsed for a number: view12 raises the counter
			// to 12 if it was lower, while "view" alone is still added to objNames but leaves the
			// counter alone.
			if( objName.startsWith(elementName) && objName.length() > elementName.length()){  //名字带数字后缀时更新序号
				String intStr = objName.substring(elementName.length());
				try{
					// A non-numeric suffix such as viewA throws here; the trace is printed, and
					// the name stays in objNames without touching the counter.
					int intValue = Integer.parseInt( intStr );
					Integer seq = (Integer)objNameSequences.get( elementName );
					if( seq == null ){
						seq = new Integer(intValue);
						objNameSequences.put( elementName, seq );
					}else if( seq.intValue() < intValue ){
						seq = new Integer(intValue);
						objNameSequences.put( elementName, seq );
					}
				}catch( Exception e ){
					e.printStackTrace();
				}
			}
		}
	}
	
	//自己写的标签提供器。用于页面引用保存到views节点下的页面显示
	static class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		final MVCViewPanel panel;
		
		private Image jspImage = null;
		
		ViewLabelProvider(MVCViewPanel panel ){
			this.panel = panel; 
		}
		public Image getColumnImage(Object element, int columnIndex) {
			// Only the id column gets the page icon. The Image is created once and reused.
			if( columnIndex == 0){
				if( jspImage == null ){
					jspImage = new Image( null, ECCIDEPlugin.getFile("/icons/jsp.gif"));   //icons下的图标
				}
				return jspImage;
			}
			return null;
		}

		/**
		 * Releases the lazily created icon; a later getColumnImage call would create a new one.
		 */
		public void dispose() {
			if( jspImage != null ){
				jspImage.dispose();
				jspImage = null;
			}
			super.dispose();
		}

		/**
		 * Anything that is not an XMLNode shows as empty text. A missing url shows as empty; the
		 * id is returned as the node gives it.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if(!( element instanceof XMLNode )){
				return "";
			}
			if( columnIndex ==0 ){
				XMLNode node = (XMLNode)element;
				return node.getAttrValue( "id" );
			}else if( columnIndex == 1 ){
				XMLNode node = (XMLNode)element;
				if( node.getAttrValue("url") != null ){
					return node.getAttrValue("url");
				}
				return "";
			}else{
				return "";
			}
		}

	}
	
	//内容提供器
	class ViewContentProvider implements ITreeContentProvider {
		
		/**
		 * Delegates to getElements, but hasChildren always answers false, so rows are never
		 * expanded and the list stays flat.
		 */
		public Object[] getChildren(Object obj) {
			return getElements(obj);
		}
		
		public Object getParent(Object element) {
			return null;
		}
		
		public boolean hasChildren(Object element) {
			return false;
		}
		
		/**
		 * The input must be an XMLNode; only direct children named jspView become rows, in
		 * document order.
		 */
		public Object[] getElements(Object inputElement) {

			     Vector result = new Vector();
				 XMLNode node = (XMLNode)inputElement;
				 for( int i=0; i<node.getChilds().size(); i++ ){
				 	XMLNode child = (XMLNode)node.getChilds().elementAt(i);
				 	if( "jspView".equals(child.getNodeName())){
				 		result.add( child );
				 	}
				 }    
			
			return result.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, 
				Object newInput) {
		}
	}
	
	/**
	 * Stores the project, node and button flag used by editJsp, addJsp and deleteJsp. Existing ids
	 * are then recorded so that new ids continue after them: with view0 and view3 present, the
	 * next generated id is view4.
	 */
	public void setInput( IProject project, XMLNode views, boolean withButton ){
		this.project = project;
		this.views = views;
		this.withButton = withButton;
		
		try{
		jspListViewer.setInput(views); 
		// A null views node throws here into the empty catch, skipping both the id recording and
		// the button visibility settings.
		for(int i =0; i<views.getChilds().size(); i++){
			XMLNode node = (XMLNode)views.getChilds().elementAt(i);
			if("jspView".equals(node.getNodeName())){
				addObjectName("view", node.getAttrValue("id"));
			}
		}
			button_1.setVisible(withButton);
			button_2.setVisible(withButton);
			button_3.setVisible(withButton);

		}catch(Exception e){}
	}
	
	public XMLNode getSelect(){
		return this.selectNode;
		
	}
}
