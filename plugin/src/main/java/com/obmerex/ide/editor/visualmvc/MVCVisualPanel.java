/*
 * Lets the user edit an MVC design document visually, on a panel built on the shared visual editor
 * frame. Toolbar buttons add "view" nodes that point at page files under designFiles/mvcs/<group>,
 * add "flow" nodes that point at biz or mtx files under designFiles/bizs/<group>, and draw links
 * between elements. Each addition builds an XMLNode, registers it with addNewElement, appends it
 * to xmlContent and calls updateContent. doLink turns a link into a "transition" or "reference"
 * child of the source element, and removeElement drops links whose "dest" names a removed element.
 * When a "view" element is created from the palette, a skeleton JSP file is written to disk and
 * opened in the JSP editor. Both project and mvcFileName must be set before anything is added,
 * since every path is derived from them, and createToolItems must run before doLink or
 * cancelCurrentAction, which use linkItem.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualflow.TransitionWrapper;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.plugin.views.PrjNodeSelectDialog;
import com.obmerex.ide.plugin.views.PrjViewPanel;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;
import com.obmerex.ide.visualeditor.Messages;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class MVCVisualPanel extends VisualEditorFramePanel {
	
	/**
	 * Check-style tool item that starts link mode; doLink and cancelCurrentAction clear it so the
	 * button pops back up after each link or cancel.
	 */
	private ToolItem linkItem;
	private ToolItem viewItem;
	private ToolItem flowItem;
	public XMLNode commonStates;
	
	/**
	 * Reference to current project
	 */
	private IProject project;

	/**
	 * The mvc file name
	 */
	public String mvcFileName = "";
	
	/**
	 * Kept as strings because they are written as XML attribute text and are also parsed to
	 * Integer in addNewElement, so they must stay plain numeric strings.
	 */
	private static String defaultWidth = "160";
	private static String defaultHeight = "70";
	
	public void setProject(IProject prj) {
		this.project = prj;
	}
	
	public IProject getProject(){
		return project;
	}
	
	/**
	 * Backslashes become forward slashes so that later joins with "/" and the indexOf searches for
	 * "designFiles/..." work on Windows paths, for example "C:\ws\prj" becomes "C:/ws/prj".
	 */
	public void setRootPath(String path) {
		super.setRootPath(path.replace('\\', '/'));
	}
	
	public MVCVisualPanel(Composite parent, int style) {
		super(parent, style);
		// The working area is the drawing canvas from the parent frame; it gets a white background
		// here.
		super.workingArea.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}
	
	final void beginLink(){
		// Called from the link tool item's listener.
		workingArea.beginLink();
	}
	
	/**
	 * Records a link by adding a child node under src whose "dest" holds dst's "name" attribute.
	 * removeElement later matches on this value. A flow source yields a "transition" node named
	 * with the "transition" prefix; any other source yields a "reference" node named with the
	 * "ref" prefix.
	 */
	public void doLink(VisualElementWrapper src, VisualElementWrapper dst) {
		linkItem.setSelection(false);
		if(src instanceof FlowElementWrapper){
			//flow -> any element
			XMLNode node = new XMLNode();
			node.setNodeName("transition");
			node.setAttrValue("name", getObjectName("transition"));
			node.setAttrValue("dest", dst.getAttrValue("name"));
			TransitionWrapper wrapper = new TransitionWrapper(src, dst, node, profile);
			wrapper.editor = this;
			// Adding the node to the source's XML is what stores the link in the document; the
			// wrapper only draws it.
			src.getXMLNode().add(node);
			super.addWrapper(src, wrapper);
			super.setActivateWrapper(wrapper);
		}else{
			//non-flow element -> any element, as a reference
			
			XMLNode node = new XMLNode();
			node.setNodeName("reference");
			node.setAttrValue("name", getObjectName("ref"));
			node.setAttrValue("dest", dst.getAttrValue("name"));
			TransitionWrapper wrapper = new TransitionWrapper(src, dst, node, profile);
			wrapper.editor = this;
			// The three condition checks are independent; a pair that matches none leaves
			// "condition" unset. For example, JSP to flow fails the first test (dst is not a model
			// updater) and passes the third, giving "execute".
			if((src instanceof JSPElementWrapper || src instanceof MVCElementWrapper)
					&& dst instanceof ModelUpdaterElementWrapper)
				node.setAttrValue("condition", "uses");
			
			if(src instanceof ModelUpdaterElementWrapper && dst instanceof FlowElementWrapper)
				node.setAttrValue("condition", "update");
			
			if(src instanceof JSPElementWrapper && dst instanceof FlowElementWrapper)
				node.setAttrValue("condition", "execute");
			
			src.getXMLNode().add(node);
			super.addWrapper(src, wrapper);
			super.setActivateWrapper(wrapper);
		}
		
		// Runs once after either branch, so both kinds of link are recorded the same way.
		workingArea.saveCurrentAction();
		
	}
	
	public void cancelCurrentAction(){
		super.cancelCurrentAction();
		linkItem.setSelection(false);
	}
	
	/**
	 * The parent removes the element first. Then every transition or reference wrapper whose
	 * "dest" equals the removed element's name is removed too, so no drawn link is left pointing
	 * at a missing element. The parent is still called when wrapper is null; only the link cleanup
	 * is skipped.
	 */
	public void removeElement(VisualElementWrapper wrapper) {
		super.removeElement(wrapper);
		if(wrapper == null)
			return;
		String objName = wrapper.getAttrValue("name");
		// The loop walks a cloned snapshot because super.removeElement changes the live list while
		// it runs.
		Vector elements = (Vector)super.getVisualElements().clone();
		for(int i=0; i<elements.size(); i++){
			VisualElementWrapper aWrapper = (VisualElementWrapper)elements.elementAt(i);
			if(aWrapper instanceof TransitionWrapper) {
				if(objName.equals(aWrapper.getAttrValue("dest"))) {
					super.removeElement(aWrapper);
				}
			}
		}
	}
	
	/**
	 * Asks the user for a page file inside the current MVC group folder, then adds a "view" node
	 * for it. The folder is designFiles/mvcs/<group>, with the group taken from mvcFileName.
	 */
	final void addJSPReference(){
		String mvcGroupId = IDEContent.getGroupId(mvcFileName);
		IFolder folder = project.getFolder(new StringBuffer("designFiles/mvcs/")
				.append(mvcGroupId).toString());
		PrjNodeSelectDialog dialog = new PrjNodeSelectDialog(getShell(), folder);
		dialog.setSelectTypes(new String[]{"jsp", "grd", "htm", "html"});
		int result = dialog.open();
		// A dialog result of 1 ends the method without touching the document.
		if(result == 1)
			return;
		PrjViewXMLNode node =  dialog.getResult();
		IFile file = (IFile)node.obj;
		String jspName = file.getLocation().toString();
		mvcGroupId = new StringBuffer("designFiles/mvcs/").append(mvcGroupId).append("/").toString();

		// Strips everything up to and including "designFiles/mvcs/<group>/", leaving a path
		// relative to the group folder; for example ".../designFiles/mvcs/g1/sub/a.grd" becomes
		// "sub/a.grd".
		jspName = jspName.substring(jspName.indexOf(mvcGroupId) + mvcGroupId.length());
		String designFile = "";
		// Any other chosen type (grd) keeps its own path in "designFile", and "jspFile" gets the
		// same path with a .jsp extension; for example "sub/a.grd" gives designFile "sub/a.grd"
		// and jspFile "sub/a.jsp".
		if(!jspName.endsWith(".jsp") && !jspName.endsWith(".htm") && !jspName.endsWith(".html")){
			designFile = jspName;
			jspName = new StringBuffer(jspName.substring(0, jspName.lastIndexOf("."))).append(".jsp").toString();
		}
		
		XMLNode jspNode = new XMLNode("view");
		// "id" is the bare file name, while "jspFile" keeps the group-relative path.
		jspNode.setAttrValue("id", file.getName());
		jspNode.setAttrValue("jspFile", jspName);
		jspNode.setAttrValue("name", getObjectName("view"));
		jspNode.setAttrValue("width", defaultWidth);
		jspNode.setAttrValue("height", defaultHeight);
		if(designFile != null && designFile.length() > 0)
			jspNode.setAttrValue("designFile", designFile);
		
		// The node is drawn under the root wrapper, appended to the document content, and then the
		// content is refreshed; the later flow and view adders follow the same three steps.
		addNewElement(rootWrapper, jspNode);
		xmlContent.add(jspNode);
		updateContent();
	}
	
	/**
	 * Asks the user for a biz or mtx file in the business group that belongs to this MVC file. It
	 * loads that file to read its "trxCode", then adds a "flow" node. The method stops quietly if
	 * the dialog returns 1 or the file cannot be parsed.
	 */
	public void addFlowReference(){
		String bizGroupId = IDEContent.getBizGroupIdFromMVCFile(project, mvcFileName);
		IFolder folder = project.getFolder(new StringBuffer("designFiles/bizs/")
				.append(bizGroupId).toString());
		PrjNodeSelectDialog dialog = new PrjNodeSelectDialog(getShell(), folder);
		dialog.setSelectTypes(new String[]{"biz", "mtx"});
		int result = dialog.open();
		if(result == 1)
			return;
		PrjViewXMLNode node =  dialog.getResult();
		IFile file = (IFile)node.obj;
		XMLNode mtxNode = loadXMLFile( file );
		if(mtxNode == null)
			return;
		String trxCode = mtxNode.getAttrValue("trxCode");
		
		// The path and the prefix both use "/", whatever the platform's separator.
		String fileName = file.getLocation().toString();
		bizGroupId = new StringBuffer("designFiles/bizs/").append(bizGroupId).append("/").toString();
		// Keeps only the path below "designFiles/bizs/<group>/"; for example
		// ".../designFiles/bizs/b1/x/t.biz" becomes "x/t.biz".
		fileName = fileName.substring(fileName.indexOf(bizGroupId) + bizGroupId.length());
		
		// The operation picked in the dialog becomes "refId"; if none or a blank one was picked,
		// trxCode is used instead. For example, with no operation and trxCode "T01", refId is
		// "T01".
		String opName = node.selectBizOp;
		if(opName == null || opName.trim().length() == 0)
			opName = trxCode;
		
		XMLNode flowNode = new XMLNode("flow");
		flowNode.setAttrValue("id", trxCode);
		flowNode.setAttrValue("refId", opName);
		flowNode.setAttrValue("fileName", fileName);
		flowNode.setAttrValue("name", getObjectName("flow"));
		flowNode.setAttrValue("width", defaultWidth);
		flowNode.setAttrValue("height", defaultHeight);
		
		addNewElement(rootWrapper, flowNode);
		xmlContent.add(flowNode);
		updateContent();
	}
	/**
	 * Does the same as the dialog version of addJSPReference, but for a file passed in by the
	 * caller, so no dialog is shown and no cancel check is done.
	 */
	public void addJSPReference(IFile file){
		String mvcGroupId = IDEContent.getGroupId(mvcFileName);
		
		String jspName = file.getLocation().toString();
		mvcGroupId = new StringBuffer("designFiles/mvcs/").append(mvcGroupId).append("/").toString();

		jspName = jspName.substring(jspName.indexOf(mvcGroupId) + mvcGroupId.length());
		String designFile = "";
		if(!jspName.endsWith(".jsp") && !jspName.endsWith(".htm") && !jspName.endsWith(".html")){
			designFile = jspName;
			jspName = new StringBuffer(jspName.substring(0, jspName.lastIndexOf("."))).append(".jsp").toString();
		}
		
		XMLNode jspNode = new XMLNode("view");
		jspNode.setAttrValue("id", file.getName());
		jspNode.setAttrValue("jspFile", jspName);
		jspNode.setAttrValue("name", getObjectName("view"));
		jspNode.setAttrValue("width", defaultWidth);
		jspNode.setAttrValue("height", defaultHeight);
		if(designFile != null && designFile.length() > 0)
			jspNode.setAttrValue("designFile", designFile);
		
		addNewElement(rootWrapper, jspNode);
		xmlContent.add(jspNode);
		updateContent();
	}
	
	/**
	 * Does the same as the dialog version of addFlowReference for a given file. The file is parsed
	 * before any path work, so an unreadable file returns before anything changes. No operation
	 * can be chosen here, so "refId" always equals trxCode.
	 */
	public void addFlowReference(IFile file){
		XMLNode node = loadXMLFile( file);
		if(node == null)
			return;
		String trxCode = node.getAttrValue("trxCode");
		
		String bizGroupId = IDEContent.getBizGroupIdFromMVCFile(project, mvcFileName);
		String fileName = file.getLocation().toString();
		bizGroupId = new StringBuffer("designFiles/bizs/").append(bizGroupId).
			append("/").toString();
		fileName = fileName.substring(fileName.indexOf(bizGroupId) + bizGroupId.length());
		
		XMLNode flowNode = new XMLNode("flow");
		flowNode.setAttrValue("id", trxCode);
		flowNode.setAttrValue("refId", trxCode);
		flowNode.setAttrValue("fileName", fileName);
		flowNode.setAttrValue("name", getObjectName("flow"));
		flowNode.setAttrValue("width", defaultWidth);
		flowNode.setAttrValue("height", defaultHeight);
		
		addNewElement(rootWrapper, flowNode);
		xmlContent.add(flowNode);
		updateContent();
	}
	
	/**
	 * Returns null when no document content is loaded or the parent creates no wrapper. Otherwise
	 * it refreshes the project tree, applies the default size, and for "view" elements creates the
	 * page file and opens it. "flow" elements get no extra handling.
	 */
	public VisualElementWrapper addNewElement(VisualElementWrapper wrapper, Element element, int x, int y) {
		if(xmlContent == null )
			return null;

		VisualElementWrapper newWrapper = super.addNewElement(wrapper, element, x, y);
		if(newWrapper == null)
			return null;
		
		try{
			// The project tree node for the MVC file is looked up by its IFile, and its parent is
			// reloaded so the tree shows the change. Any failure here is swallowed so that it
			// cannot block adding the element.
			PrjViewXMLNode aNode = (PrjViewXMLNode)PrjViewXMLNode.nodesMap.get(project.getFile((mvcFileName)));
			if(aNode != null)
				PrjViewPanel.getPrjViewPanel().reload((PrjViewXMLNode)aNode.getParent());
		}
		catch(Exception e){}
		
		// The size is set both as attributes, which are saved in the XML, and as integer fields on
		// the wrapper, which are used for drawing.
		newWrapper.setAttrValue("width", defaultWidth);
		newWrapper.setAttrValue("height", defaultHeight);
		
		newWrapper.width = new Integer(defaultWidth);
		newWrapper.height = new Integer(defaultHeight);

		if ("view".equals(element.getElementName())) {
			XMLNode theNode = newWrapper.getXMLNode();
			String  subDir = theNode.getAttrValue("subDir");
	    	String fileName = theNode.getAttrValue("fileName");
	        String jspType = theNode.getAttrValue("jspType");
	        String toBeLayout = theNode.getAttrValue("toBeLayout");
	        String encoding = theNode.getAttrValue("encoding");
	        String divId = theNode.getAttrValue("divId");
			// "id" gets the bare file name before a sub-directory prefix is added; for example
			// subDir "pages" and fileName "a.jsp" give id "a.jsp" and jspFile "pages/a.jsp".
			theNode.setAttrValue("id",fileName);
			if(subDir != null) {
				// The directory is created under root/relaPath before the file is written into it.
				createSubDir(getRootPath() + "/" + getRelaPath(), subDir);
				fileName = subDir + "/" + fileName;
			}
				
			theNode.setAttrValue("jspFile",fileName);
			theNode.setAttrValue("subDir",subDir);
            theNode.setAttrValue("jspType",jspType);
            theNode.setAttrValue("toBeLayout",toBeLayout);
            theNode.setAttrValue("divId",divId);
            theNode.setAttrValue("encoding",encoding);
			//create JSP File
			if ("html".equals(jspType)) {
				createTheHtmlJspFile(fileName, encoding, toBeLayout, divId);
			}else if ("wml".equals(jspType)) {
				createTheWMLJspFile(fileName, encoding);
			}else if ("kjava".equals(jspType)) {
				createTheKJavaJspFile(fileName, encoding);
			}
			//then open corresponding JSP Editor
	        editJSP(fileName);
		}
		else if("flow".equals(element.getElementName())){
			
		}
		return newWrapper;
	}

	/**
	 * mkdirs creates any missing parent directories, and an existing directory is left as it is.
	 */
	private void createSubDir(String rootDir, String subDir) {
		File file = new File(new StringBuffer().append(rootDir).append("/").append(subDir).toString());
		if (!file.exists())
			file.mkdirs();
	}
	
	/**
	 * Writes a one-element XML file under designFiles/MCITrxs whose root tag carries trxCode,
	 * trxName and classify only when the matching argument is non-empty. The header declares the
	 * JVM's file.encoding, which is the default charset FileWriter writes with on the Java
	 * releases that read it. The workspace folder is refreshed afterwards so the IDE sees the new
	 * file. Any exception is printed and swallowed.
	 */
	private void createTheEMPFlowFile(String fileName, String subDir, String flowId, String flowName ){
		//writes to the new file
		String encoding = System.getProperty("file.encoding");
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("<?xml version=\"1.0\" encoding=\"");
		strBuf.append(encoding);
		strBuf.append("\" ?>\n\n");
		strBuf.append("<MCITransaction ");
		if(flowId != null && flowId.length() > 0)
			strBuf.append(new StringBuffer(" trxCode=\"").append(flowId).append("\"").toString());
		if(flowName != null && flowName.length() > 0)
			strBuf.append(new StringBuffer(" trxName=\"").append(flowName).append("\"").toString());
		if(subDir != null && subDir.length() > 0)
			strBuf.append(new StringBuffer(" classify=\"").append(subDir).append("\"").toString());
		
		strBuf.append(" />");
		
		try {
			String theFileName = new StringBuffer().append(getRootPath())
			.append("/designFiles/MCITrxs/")
			.append(fileName).toString();
			FileWriter fw = new FileWriter(theFileName);
			fw.write(strBuf.toString());
			fw.close();
			
			if(project != null)
				project.getFolder("/designFiles/MCITrxs").refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tests whether rootPath occurs inside fileName. If rootPath has a colon, the first characters
	 * (drive letters) are compared case-insensitively, and the rest of the root is searched for in
	 * the rest of the file name. For example, root "C:/ws" and file "c:/ws/a.jsp" match on 'c',
	 * and ":/ws" is found in ":/ws/a.jsp", so the result is true. Without a colon it is a plain
	 * substring test.
	 */
	private boolean checkPath(String rootPath, String fileName){
		int idx = 0;
		int colonIdx = rootPath.indexOf(":");
		if(colonIdx != -1){
			char rootDrive = rootPath.charAt(0);
			rootDrive = Character.toLowerCase(rootDrive);
			
			char fileDrive = fileName.charAt(0);
			fileDrive = Character.toLowerCase(fileDrive);
			
			if(rootDrive != fileDrive)
				return false;
			
			String rootRest = rootPath.substring(1);
			String fileRest = fileName.substring(1);
			idx = fileRest.indexOf(rootRest);
		}
		else{
			idx = fileName.indexOf(rootPath);
		}
			
			if(idx == -1)return false;
		return true;
	}

	
	 
	
	/**
	 * Builds the toolbar from left to right: add-page and add-flow buttons that use the dialog
	 * versions, the link toggle, image export, delete, undo/redo, then the grid, tab-order,
	 * alignment, spacing and sizing groups. linkItem is assigned here, which is why this must run
	 * before any linking.
	 */
	public void createToolItems() {
		
		viewItem = new ToolItem(toolBar, SWT.PUSH);
		viewItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/icons/jsp.gif"));
		viewItem.setToolTipText("Add JSP");
		viewItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				addJSPReference();
			}

		});
		
		flowItem = new ToolItem(toolBar, SWT.PUSH);
		flowItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/icons/biz.gif"));
		flowItem.setToolTipText("Add Flow");
		flowItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				addFlowReference();
			}
		});
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		// SWT.CHECK keeps the button pressed while a link is being drawn; doLink and
		// cancelCurrentAction reset it.
		linkItem = new ToolItem(toolBar, SWT.CHECK);
		linkItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				beginLink();
			}
		});
		linkItem.setToolTipText(Messages.getString("VisualFlowFramePanel.State_transition_1")); //$NON-NLS-1$
		linkItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/icons/link.gif"));

		ToolItem saveToImgToolItem = new ToolItem(toolBar, SWT.PUSH);
		saveToImgToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveToImageFile();
			}
		});
		saveToImgToolItem.setImage(ResourceManager
                .getImage(VisualEditorFramePanel.class, "/images/image.gif"));
		saveToImgToolItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.Save_to_image_file_2")); //$NON-NLS-1$
		new ToolItem(toolBar, SWT.SEPARATOR);

		ToolItem deleteItem = new ToolItem(toolBar, SWT.PUSH);
		deleteItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/icons/delete.gif"));
		deleteItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.Delete_10")); //$NON-NLS-1$
		deleteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteActivateComponent();
			}
		});

		// Disabled separators with a set width serve only as gaps between groups of buttons.
		ToolItem spacerAfterDelete = new ToolItem(toolBar, SWT.SEPARATOR);
		spacerAfterDelete.setEnabled(false);
		spacerAfterDelete.setWidth(5);

		// undoItem and redoItem are fields of the parent frame, so the parent can use these
		// buttons.
		undoItem = new ToolItem(toolBar, SWT.PUSH);
		undoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				unDo();
			}
		});
		undoItem
				.setToolTipText(Messages
						.getString("VisualEditorFramePanel.unDo_1")); //$NON-NLS-1$
		undoItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/icons/undo.gif")); //$NON-NLS-1$
		redoItem = new ToolItem(toolBar, SWT.PUSH);
		redoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reDo();
			}
		});
		redoItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/icons/redo.gif")); //$NON-NLS-1$
		redoItem
				.setToolTipText(Messages
						.getString("VisualEditorFramePanel.reDo_4")); //$NON-NLS-1$

		new ToolItem(toolBar, SWT.SEPARATOR);
		final ToolItem gridToolItem = new ToolItem(toolBar, SWT.CHECK);
		gridToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The grid button's current pressed state is passed to setShowGrid on every click,
				// so each click toggles the grid.
				setShowGrid(gridToolItem.getSelection());
			}
		});
		gridToolItem
				.setToolTipText(Messages
						.getString("VisualEditorFramePanel.align_all_component_to_grid_29")); //$NON-NLS-1$

		gridToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/icons/table.gif")); //$NON-NLS-1$

		ToolItem tabOrderToolItem = new ToolItem(toolBar, SWT.PUSH);
		tabOrderToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				beginSetTabOrder();
			}
		});
		tabOrderToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/icons/order.gif")); //$NON-NLS-1$
		tabOrderToolItem
				.setToolTipText(Messages
						.getString("VisualEditorFramePanel.set_tab_order_32")); //$NON-NLS-1$

		new ToolItem(toolBar, SWT.SEPARATOR);

		ToolItem alLeftToolItem = new ToolItem(toolBar, SWT.PUSH);
		alLeftToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				alignLeft();
			}
		});
		alLeftToolItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.Align_Left_11")); //$NON-NLS-1$
		alLeftToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/align_h_left.gif")); //$NON-NLS-1$

		ToolItem alRightToolItem = new ToolItem(toolBar, SWT.PUSH);
		alRightToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				alignRight();
			}
		});
		alRightToolItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.Align_Right_13")); //$NON-NLS-1$
		alRightToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/align_h_right.gif")); //$NON-NLS-1$

		ToolItem alBottonToolItem = new ToolItem(toolBar, SWT.PUSH);
		alBottonToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				alignBotton();
			}
		});
		alBottonToolItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.align_Botton_15")); //$NON-NLS-1$
		alBottonToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/align_v_button.gif")); //$NON-NLS-1$

		ToolItem alTopToolItem = new ToolItem(toolBar, SWT.PUSH);
		alTopToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				alignTop();
			}
		});
		alTopToolItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.align_Top_17")); //$NON-NLS-1$
		alTopToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/align_v_top.gif")); //$NON-NLS-1$

		ToolItem spacerAfterAlignTop = new ToolItem(toolBar, SWT.SEPARATOR);
		spacerAfterAlignTop.setEnabled(false);

		ToolItem spaceHToolItem = new ToolItem(toolBar, SWT.PUSH);
		spaceHToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				makeSameSpaceH();
			}
		});
		spaceHToolItem
				.setToolTipText(Messages
						.getString("VisualEditorFramePanel.make_same_space_horizontal_19")); //$NON-NLS-1$
		spaceHToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/space_h.gif")); //$NON-NLS-1$

		ToolItem spaceVToolItem = new ToolItem(toolBar, SWT.PUSH);
		spaceVToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				makeSameSpaceV();
			}
		});
		spaceVToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/space_v.gif")); //$NON-NLS-1$
		spaceVToolItem
				.setToolTipText(Messages
						.getString("VisualEditorFramePanel.make_same_space_vertical_22")); //$NON-NLS-1$

		ToolItem spacerAfterSpaceV = new ToolItem(toolBar, SWT.SEPARATOR);
		spacerAfterSpaceV.setEnabled(false);

		ToolItem sizeHToolItem = new ToolItem(toolBar, SWT.PUSH);
		sizeHToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				makeSameSizeH();
			}
		});
		sizeHToolItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.make_same_size_horizontal_23")); //$NON-NLS-1$
		sizeHToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/size_h.gif")); //$NON-NLS-1$

		ToolItem sizeVToolItem = new ToolItem(toolBar, SWT.PUSH);
		sizeVToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				makeSameSizeV();
			}
		});
		sizeVToolItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.make_same_size_vertical_25")); //$NON-NLS-1$
		sizeVToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/size_v.gif")); //$NON-NLS-1$

		ToolItem sizeHVToolItem = new ToolItem(toolBar, SWT.PUSH);
		sizeHVToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				makeSameSizeHV();
			}
		});
		sizeHVToolItem.setToolTipText(Messages
				.getString("VisualEditorFramePanel.make_same_size_27")); //$NON-NLS-1$
		sizeHVToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/size_v_h.gif")); //$NON-NLS-1$

	}
	
	/**
	 * Writes a WML page skeleton to root/relaPath/fileName. The encoding goes into the page
	 * directive, the XML prolog and the meta tag. A trailing comment records mvcFileName. Unlike
	 * the HTML variant, no workspace refresh is done here. Exceptions are printed and swallowed.
	 */
	protected void createTheWMLJspFile(String fileName, String encoding) {
		String theFileName = new StringBuffer().append(getRootPath()).append("/").append(getRelaPath()).append("/").
			append(fileName).toString();

		try {
			String emptyJspFileContent = new StringBuffer(
					"<%@page language=\"java\" contentType=\"text/vnd.wap.wml; charset=")
					.append(encoding).append("\"%>\n").append(
							"<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n")
					.append(
							"<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n")
					.append(
							"<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n")
					.append(
							"<% response.setContentType(\"text/vnd.wap.wml\"); %>\n\n")
					.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\n")
					.append("<wml>\n<head>\n<title>CTP WML file</title>\n")
					.append(
							"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=")
					.append(encoding).append("\"/>\n").append(
							"<meta http-equiv=\"Cache-Control\" content=\"no-cache\" />\n").append(
							"<!-- ECC IDE required comment, please don't delete it! -->\n").toString();

			FileWriter fw = new FileWriter(theFileName);
			fw.write(emptyJspFileContent);
			fw.write("<!-- CTP WML JSP File -->\n");
			fw.write("<!-- mvcFile=\"");
			fw.write(mvcFileName);
			fw.write("\" -->\n</head>\n<card><p>CTP WML file</p></card></wml>\n");
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a KJava page skeleton with a "kml" root to root/relaPath/fileName, using the same
	 * encoding and mvcFile comment scheme as the WML variant. Exceptions are printed and
	 * swallowed.
	 */
	protected void createTheKJavaJspFile(String fileName, String encoding) {
		String theFileName = new StringBuffer().append(getRootPath()).append("/").append(getRelaPath()).append("/").
			append(fileName).toString();

		try {
			String emptyJspFileContent = new StringBuffer(
					"<%@page language=\"java\" contentType=\"text/XML; charset=")
					.append(encoding).append("\"%>\n").append(
							"<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n\n")
									.append(
											"<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n\n")
									.append(
											"<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n\n")
					.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\n")
					.append("<kml title=\"CTP Form\">\n").append("<!-- ECC IDE required comment, please don't delete it! -->\n").toString();

			FileWriter fw = new FileWriter(theFileName);
			fw.write(emptyJspFileContent);
			fw.write("<!-- CTP KJava JSP File -->\n");
			fw.write("<!-- mvcFile=\"");
			fw.write(mvcFileName);
			fw.write("\" -->\n</kml>\n");
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * open MCI Transaction Editor
	 * @param fileName
	 */
	private void editEMPFlow(String fileName) {
		
		// This path is relative to the project, so project.getFile resolves it inside the
		// workspace.
		final String relativePath = "/designFiles/MCITrxs";
		final String aFileName=new StringBuffer(relativePath).append("/").append(fileName).toString();
		
		Display display =getShell().getDisplay();
		// asyncExec runs the editor opening later on the UI thread, after the current event
		// handler has returned.
		display.asyncExec( new Runnable(){
        	public void run(){
        		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        		try {
        			final IFile file=project.getFile(aFileName);
        			
        			IDE.openEditor(page, file,"com.obmerex.ide.plugin.editors.MCITransactionEditor",true);	
        		} catch (PartInitException e) {
					e.printStackTrace();
				}
        	}
        });
	}

	/**
	 * Opens relaPath/fileName in the JSP editor, resolved against the project. It is deferred with
	 * asyncExec so that file creation and element registration in addNewElement finish first. A
	 * PartInitException is printed and ignored.
	 */
	private void editJSP(String fileName) {
		
		final String aFileName=new StringBuffer(getRelaPath()).append("/").append(fileName).toString();
		Display display =getShell().getDisplay();
		display.asyncExec( new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				try {
					final IFile file=project.getFile(aFileName);
					IDE.openEditor(page, file,
							"com.obmerex.ide.plugin.editors.jsp.JSPEditor", true); //$NON-NLS-1$
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Writes an HTML page skeleton to root/relaPath/fileName. The encoding goes into the page
	 * directive and the meta tag, and toBeLayout and mvcFileName go into a head comment. The
	 * writer is closed in a finally block, so the file handle is released even if a write fails.
	 */
	protected void createTheHtmlJspFile(String fileName, String encoding, String toBeLayout, String divId) {
        String contentDivId = divId;
		
		String temp = getRelaPath();
		String theFileName = new StringBuffer().append(getRootPath()).append("/").append(temp).append("/").
			append(fileName).toString();
		
		try {
			String emptyJspFileContent = new StringBuffer(
			        "<%@page language=\"java\" contentType=\"text/html; charset=")
					.append(encoding).append("\"%>\n").append("<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n\n")
									.append("<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n\n")
									.append("<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n\n")
					.append("<html>\n<head>\n<title>ECC IDE Jsp file</title>\n")
					.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=").append(encoding).append("\"/>\n")            
					.append("<!-- ECC IDE required comment, please don't delete it! -->\n").toString();
			
			FileWriter fw = new FileWriter(theFileName);
			try {
				fw.write(emptyJspFileContent);
				fw.write("<!-- toBeLayoutContent=\"");
				fw.write(toBeLayout);
				fw.write("\" mvcFile=\"");
				fw.write(mvcFileName);
				fw.write("\" -->\n");
				fw.write("</head>\n<body>\n</body>\n</html>\n");
			} finally {
				fw.close();
			}
			// Refreshing the relaPath folder makes the workspace see the new file, which
			// project.getFile in editJSP then resolves.
			if(project != null) {
				project.getFolder(temp).refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMvcFileName(String mvcFileName) {
		this.mvcFileName = mvcFileName;
	}
	/**
	 * get the relative path for this mvc file: the part of the mvc file name
	 * up to the group directory below "designFiles/mvcs/".
	 */
	
	public String getRelaPath(){
		// For example, mvcFileName "designFiles/mvcs/g1/a.mvc" finds the prefix at 0, starts the
		// next slash search at 0+17+1=18, finds "/" at 19, and returns "designFiles/mvcs/g1". The
		// name must contain the prefix and a later "/", otherwise the search gives -1 and
		// substring throws.
		String temp = mvcFileName;
		String s="designFiles/mvcs/";
		temp = temp.substring(0, temp.indexOf("/", temp.indexOf(s)+s.length()+1));
		return temp;
	}
	
	/**
	 * Parses the file with an XMLElementObjectMaker registered and returns the root as an XMLNode;
	 * any exception becomes null, which every caller treats as "do nothing".
	 */
	private XMLNode loadXMLFile(IFile file){
		try{
			XMLLoader xmlLoader = new XMLLoader();	
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node =(XMLNode) xmlLoader.loadXMLFile( file.getLocation().toOSString());
			return node;
		}
		catch(Exception e){
			return null;
		}
	}
}
