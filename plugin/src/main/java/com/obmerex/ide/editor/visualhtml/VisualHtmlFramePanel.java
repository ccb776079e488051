/*
 * Visual HTML page editor panel that adds three toolbar buttons to the generic visual editor
 * frame: save, save as template, and add data elements. The save button calls an injected
 * VisualHtmlSaver and stays disabled until a saver is set. The add-data button is enabled only
 * while the active element is a "form" or "jsp" node. Its path collects the "datas" nodes of every
 * refSrvOp file listed beside the root XML node, lets the user pick some in
 * OperationDataSelectDialog, and stacks generated child nodes below the existing children.
 * addDataItem exists only after createToolItems has run, so setActivateWrapper depends on that
 * call having happened.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.visualeditor.Messages;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

public class VisualHtmlFramePanel extends VisualEditorFramePanel {
	private ToolItem addDataItem;
	private ToolItem saveItem;
	private XMLNode jsFunctionNode;
	VisualHtmlSaver saver;
	/**
	 * Enables the save button when it already exists; createToolItems creates it disabled, so this
	 * is what turns it on.
	 */
	public void setVisualHtmlSaver(VisualHtmlSaver saver)
	{
		this.saver = saver;
		if(saveItem != null) saveItem.setEnabled(true);
	}
	public void setJSFunctionNode(XMLNode node)
	{
		jsFunctionNode = node;
	}
	public XMLNode getJSFunctionNode()
	{
		return jsFunctionNode;
	}
	/**
	 * The white background is applied after the superclass constructor, because workingArea is
	 * only available once that constructor has run.
	 */
	public VisualHtmlFramePanel(Composite parent, int style) {
		super(parent, style);
		workingArea.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}	
	private void beginLink()
	{
		workingArea.beginLink();
	}
	/**
	 * Standalone test harness that loads an editor profile and testFlow.xml into a shell, runs the
	 * SWT event loop, and writes the content back to testFlow.xml after the window closes.
	 */
	public static void main(String[] argv)
	{		
		Display display = new Display();
		Shell shell = new Shell(display);
       	shell.setLayout(new FillLayout());
        shell.setText(Messages.getString("VisualHtmlFramePanel.Test_Frame_3")); //$NON-NLS-1$
        VisualHtmlFramePanel test = new VisualHtmlFramePanel(shell, SWT.BORDER);
        
        try
        {
	        String fileName = "/profiles/srvActionProfile.xml";
	        XMLLoader xmlLoader = new XMLLoader();
	        xmlLoader.addObjectMaker(new ProfileObjectMaker());
	        EditorProfile profile = (EditorProfile)xmlLoader.loadXMLFile(fileName);
	        // A null profile leaves the panel empty and keeps the localized test title.
	        if(profile != null){
	        	test.setEditorProfile(profile);	        	
	        	test.loadXMLFile("testFlow.xml"); //$NON-NLS-1$
	        	if(profile.getTitle() != null){
	        		shell.setText(profile.getTitle());
	        	}
	        }
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        shell.open();
        while(!shell.isDisposed()){
        	if(!display.readAndDispatch())
        		display.sleep();        	
        }
        display.dispose();
        	
    	  try
    	  {
    		  FileWriter fw = new FileWriter("testFlow.xml"); //$NON-NLS-1$
    		  fw.write(test.getXMLStringContent());
    		  fw.close();   		  
    	  }catch(Exception e)
    	  {
    		  e.printStackTrace();
    	  }
	}	
	
	public void removeElement(VisualElementWrapper wrapper)
	{
		super.removeElement(wrapper);
		if(wrapper == null)	return;
	}
	
	public void setXMLContent(XMLNode node) throws Exception
	{
		// The root element exists only after the superclass has loaded the content, so it is
		// pinned in place afterwards.
		super.setXMLContent(node);
		getRootElement().setMoveable(false);
	}
	public void setActivateWrapper(Wrapper wrapper)
	{
		super.setActivateWrapper(wrapper);
		String nodeType = wrapper.getElement().getElementName();
		// Only "form" and "jsp" elements can receive data fields, so the add-data button follows
		// the element that was just activated.
		if("form".equals(nodeType) || "jsp".equals(nodeType)){ //$NON-NLS-1$ //$NON-NLS-2$
			addDataItem.setEnabled(true);
		}else{
			addDataItem.setEnabled(false);				
		}
	}

	/**
	 * With no data dictionary the method returns silently. The dialog's operation lists come from
	 * the sibling refSrvOp nodes of the root's XML node, each resolved against getRootPath().
	 */
	final void addDataToForm()
	{ 
		XMLNode dataDictionary = super.getDataDictionary();
		if(dataDictionary == null)	return;
		super.getDataEditorProfile();
		XMLNode jspNode = this.getRootElement().getXMLNode();		
		
		XMLNode jspsNode = jspNode.getParent();
		boolean haveRefToSrvOp = false;
		OperationDataSelectDialog dlg = new OperationDataSelectDialog(getShell(),SWT.NULL);
		dlg.setDataDictionary(dataDictionary);
		XMLElementObjectMaker maker = new XMLElementObjectMaker();
		XMLLoader loader = new XMLLoader();
		loader.addObjectMaker(maker);
		Vector childs = jspsNode.getChilds();
		for(int i = 0;i < childs.size();i++){
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if(aNode.getNodeName().equals("refSrvOp")){ //$NON-NLS-1$
				try{
					String fileName = aNode.getAttrValue("fileName"); //$NON-NLS-1$
					// For example, fileName "a.xml" with root path "/p" loads "/p/a.xml".
					fileName = this.getRootPath() + "/" + fileName; //$NON-NLS-1$
					
					XMLNode opNode = (XMLNode)loader.loadXMLFile(fileName);
	        		XMLNode datasNode = opNode.getChild("datas"); //$NON-NLS-1$
	        		
	        		if(datasNode != null){
	        			// The dialog key is the operation's trxCode with "SrvOp" appended. For
	        			// example, trxCode "T01" becomes "T01SrvOp".
	        			String opCode = opNode.getAttrValue("trxCode") + "SrvOp"; //$NON-NLS-1$ //$NON-NLS-2$
	        			dlg.addOperationRefDataNode(opCode,datasNode);
	        			haveRefToSrvOp = true;
	        		}						
				}catch(Exception e){}
			}
		}		
		// This warning also appears when refSrvOp files exist but none of them has a "datas"
		// child.
		if(haveRefToSrvOp == false){			
			MessageDialog.openWarning(getShell(),Messages.getString("VisualHtmlFramePanel.Warning_2"),Messages.getString("VisualHtmlFramePanel.Please_set_up_the_ref_Server_Operation_properties_first_!_3")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// A non-numeric "y" or "length" attribute throws NumberFormatException inside the layout
		// methods; it lands in this catch and is printed.
		try{
			Vector selectDatas = (Vector) dlg.open();
			if(selectDatas != null){
				String nodeName = getActivateVisualElement().getXMLNode().getNodeName();
				if("form".equals(nodeName)) //$NON-NLS-1$
					addDataElementToForm(selectDatas,getActivateVisualElement());
				else				
					addDataElementToJSP(selectDatas,getActivateVisualElement());
				// Called only after the new nodes have been added and laid out.
				workingArea.saveCurrentAction();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	/**
	 * Adds one OutField per selected data item. Each field is stacked one row below the lowest
	 * existing child "y". For example, children at y 10 and 40 put the first field at 40+5+25=70
	 * and the second at 100. The view height then becomes 130.
	 */
	private void addDataElementToJSP(Vector datas,VisualElementWrapper jspWrapper)
	{
		int x,y,height,space;
		XMLNode viewNode = jspWrapper.getXMLNode();
		y = 10;
		x = 10;
		height = 25;
		space = 5;
		Vector childs = viewNode.getChilds();
		
		if(childs != null){
			for(int i = 0;i < childs.size();i++){
				XMLNode aNode  = (XMLNode)childs.elementAt(i);
				String h = aNode.getAttrValue("y"); //$NON-NLS-1$
				
				if(h != null){
					int heightValue = Integer.parseInt(h);
					if(y < heightValue) y = heightValue;
				}
			}	
			
			// The vector is non-null but empty when the view has no children, and then the first
			// row lands at 10+30=40.
			y += space + height;
		}
		else y = 10;
		
		for(int i = 0;i < datas.size();i++){
			XMLNode dataNode = (XMLNode)datas.elementAt(i);
			if("#text".equals(dataNode.getNodeName())) continue; //$NON-NLS-1$
			if(dataNode != null && dataNode.getNodeName().equals("dataCollection")) //$NON-NLS-1$
				continue;
			XMLNode textNode = new XMLNode();
			textNode.setNodeName("OutField"); //$NON-NLS-1$
			textNode.setAttrValue("dataName",dataNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			viewNode.add(textNode);
					
			// Width is 8 pixels per declared character. For example, length 12 gives 96; with no
			// length attribute the width is 100.
			int fieldLength = 100;	//default	
			if(dataNode.getAttrValue("length") != null) //$NON-NLS-1$
				fieldLength = 8 * Integer.parseInt(dataNode.getAttrValue("length")); //$NON-NLS-1$					

			textNode.setAttrValue("x",String.valueOf(x)); //$NON-NLS-1$
			textNode.setAttrValue("y",String.valueOf(y)); //$NON-NLS-1$
			textNode.setAttrValue("width",String.valueOf(fieldLength)); //$NON-NLS-1$
			textNode.setAttrValue("height","25"); //$NON-NLS-1$ //$NON-NLS-2$
			textNode.setAttrValue("name",dataNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			this.addNewElement(jspWrapper,textNode);			

			y += height + space;			
		}
		
		viewNode.setAttrValue("height",String.valueOf(y)); //$NON-NLS-1$
		this.workingArea.redraw();
	}
	/**
	 * Adds a Label and a TextField row per selected item, using the same row stacking as the JSP
	 * path. Items already bound to a view node, dataCollection items and items without a "label"
	 * attribute are skipped.
	 */
	private void addDataElementToForm(Vector datas,VisualElementWrapper formWrapper)
	{
		int x,y,height,labelLength,space;
		XMLNode viewNode = formWrapper.getXMLNode();
		y = 10;
		x = 10;
		height = 25;
		space = 5;
		Vector childs = viewNode.getChilds();
		
		if(childs != null){
			for(int i = 0;i < childs.size();i++){
				XMLNode aNode  = (XMLNode)childs.elementAt(i);
				String h = aNode.getAttrValue("y"); //$NON-NLS-1$
				
				if(h != null){
					int heightValue = Integer.parseInt(h);
					if(y < heightValue) y = heightValue;
				}
			}	
			
			y += space + height;
		}
		else y = 10;
		
		for(int i = 0;i < datas.size();i++){
			XMLNode dataNode = (XMLNode)datas.elementAt(i);
			if("#text".equals(dataNode.getNodeName())) continue; //$NON-NLS-1$
			if(dataNode == null) continue;
			XMLNode aNode = getViewNode(dataNode.getAttrValue("id"),viewNode);  //$NON-NLS-1$
			// getViewNode searches the whole subtree, so a field nested deeper in the form also
			// counts as existing.
			if(aNode != null) continue;				// which means the label and field exist
			if(dataNode.getNodeName().equals("dataCollection")) //$NON-NLS-1$
				continue;
			String label = dataNode.getAttrValue("label");			 //$NON-NLS-1$
			if(label == null) continue;
			// Width uses the label's byte length in the platform default charset, so multibyte
			// labels come out wider. For example, "Name" gives 4*8+16=48.
			labelLength = label.getBytes().length * 8 + 16;
			XMLNode labelNode = new XMLNode();
			labelNode.setAttrValue("name",this.getObjectName("Label")); //$NON-NLS-1$ //$NON-NLS-2$
			labelNode.setNodeName("Label"); //$NON-NLS-1$
			labelNode.setAttrValue("text",label); //$NON-NLS-1$
			labelNode.setAttrValue("dataName",dataNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			labelNode.setAttrValue("x",String.valueOf(10)); //$NON-NLS-1$
			labelNode.setAttrValue("y",String.valueOf(y)); //$NON-NLS-1$
			labelNode.setAttrValue("width",String.valueOf(labelLength)); //$NON-NLS-1$
			labelNode.setAttrValue("height","25"); //$NON-NLS-1$ //$NON-NLS-2$
			viewNode.add(labelNode);
			this.addNewElement(formWrapper,labelNode);
			
			// The text field starts 15 pixels after the label. For example, a 48-pixel label puts
			// it at x 10+48+15=73.
			x = 10 + labelLength + 15;
			XMLNode textNode = new XMLNode();
			textNode.setNodeName("TextField"); //$NON-NLS-1$
			textNode.setAttrValue("dataName",dataNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			viewNode.add(textNode);
					
			int fieldLength = 100;	//default	
			if(dataNode.getAttrValue("length") != null) //$NON-NLS-1$
				fieldLength = 8 * Integer.parseInt(dataNode.getAttrValue("length")); //$NON-NLS-1$					

			textNode.setAttrValue("x",String.valueOf(x)); //$NON-NLS-1$
			textNode.setAttrValue("y",String.valueOf(y)); //$NON-NLS-1$
			textNode.setAttrValue("width",String.valueOf(fieldLength)); //$NON-NLS-1$
			textNode.setAttrValue("height","25"); //$NON-NLS-1$ //$NON-NLS-2$
			textNode.setAttrValue("name",dataNode.getAttrValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			this.addNewElement(formWrapper,textNode);			

			y += height + space;			
		}
		
		viewNode.setAttrValue("height",String.valueOf(y)); //$NON-NLS-1$
		this.workingArea.redraw();
	}	
	/**
	 * Depth-first search that returns the first descendant whose dataName equals the given name,
	 * skipping "#text" nodes; it returns null when there is no match.
	 */
	private XMLNode getViewNode(String dataName,XMLNode node)
	{
		Vector childs = node.getChilds();
		if(childs == null) return null;
		for(int i = 0;i < childs.size();i++){
			XMLNode aNode = (XMLNode)childs.elementAt(i);
			if("#text".equals(aNode.getNodeName())) continue; //$NON-NLS-1$
			String aDataName = aNode.getAttrValue("dataName"); //$NON-NLS-1$
			if(aDataName != null && aDataName.equals(dataName))
				return aNode;
			XMLNode subNode = getViewNode(dataName,aNode);
			if(subNode != null) return subNode;
		}
		return null;
	}
	/**
	 * The panel's own items are added before the superclass items, and unitToolItem is disposed
	 * only after super.createToolItems() has created it.
	 */
	public void createToolItems()
	{	
		saveItem = new ToolItem(this.toolBar, SWT.PUSH);
		saveItem.addSelectionListener(new SelectionAdapter()
		{
		  public void widgetSelected(SelectionEvent e)
		  {	
			  if(saver != null) saver.saveFile();
		  }
		});
		saveItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/save.gif"));
		saveItem.setToolTipText("save the file");
		saveItem.setEnabled(false);
		ToolItem saveAsTempleteToolItem = new ToolItem(this.toolBar, SWT.PUSH);
		saveAsTempleteToolItem.addSelectionListener(new SelectionAdapter()
		{
		  public void widgetSelected(SelectionEvent e)
		  {	
			  saveAsTemplete();
		  }
		});
		saveAsTempleteToolItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/saveAsTemplete.gif"));
		saveAsTempleteToolItem.setToolTipText(Messages.getString("VisualHtmlFramePanel.Save_as_Templete_1")); //$NON-NLS-1$
		new ToolItem(this.toolBar,SWT.SEPARATOR);
		
		addDataItem = new ToolItem(this.toolBar,SWT.PUSH);
		addDataItem.addSelectionListener(new SelectionAdapter()
		{
		  public void widgetSelected(SelectionEvent e)
		  {		  	
		  		addDataToForm();
			
		  }
		});		
		addDataItem.setToolTipText(Messages.getString("VisualHtmlFramePanel.add_Data_Element_to_Form_1")); //$NON-NLS-1$
		addDataItem.setImage(ResourceManager.getImage(VisualEditorFramePanel.class, "/images/addDataToForm.gif"));
		new ToolItem(this.toolBar,SWT.SEPARATOR);
		super.createToolItems();
		super.unitToolItem.dispose();
	}
	/**
	 * The chosen name gets ".tmp" unless it already ends with it, ignoring case. For example,
	 * "page" becomes "page.tmp" and "page.TMP" is kept as is. A cancelled dialog returns null and
	 * nothing is written.
	 */
	final void saveAsTemplete()
	{	
		FileDialog fileDlg = new FileDialog(this.getShell(),SWT.SAVE);		
		String aFileName = fileDlg.open();
		if(aFileName == null) return;	
		try
		{ 
			String tmp = aFileName.toLowerCase();
			if(!tmp.endsWith(".tmp")) //$NON-NLS-1$
			aFileName = aFileName + ".tmp"; //$NON-NLS-1$
			FileWriter fw  = new FileWriter(aFileName);
			StringBuffer strBuf = new StringBuffer();
			XMLNode node = (XMLNode)this.getRootElement().getXMLNode().clone();
			// Only direct children of the cloned root are marked fromTemplet="true"; deeper
			// descendants are left unmarked.
			for(int i = 0;i < node.getChilds().size();i++){
				XMLNode aNode  = (XMLNode)node.getChilds().elementAt(i);
				aNode.setAttrValue("fromTemplet","true"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			node.toXMLContent(0,strBuf);
			fw.write(strBuf.toString());
			fw.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
