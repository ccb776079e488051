/*
 * Provides an SWT visual editor panel for page-flow XML. It shows jsp nodes, their forms, actions,
 * blocks and tables, and referenced service operations and jsp pages as boxes that can be linked
 * with transitions. When content is set, layoutFlowContent first checks the relevant nodes for an
 * "fy" attribute; if any is missing, it writes fx, fy, height and width attributes into fixed
 * columns, recursing through layoutJSPFlow for nested blocks. The toolbar from createToolItems
 * drives the inherited working area, and doLink turns a finished link into a transition child node
 * plus a TransitionWrapper on the source element. The linkToolItem field is shared by toolbar
 * setup, doLink and cancelCurrentAction, which uncheck it when a link ends.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualflow.TransitionWrapper;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;
import com.obmerex.util.xmlloader.XMLLoader;
import com.swtdesigner.ResourceManager;

import java.io.FileWriter;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

/**
 * HtmlFlowFrame 
 * extend from VisualEditorFramePanel, to override two method to do the link stuff
 */

public class HtmlFlowFramePanel extends VisualEditorFramePanel {

    
    /**
     * Kept as a field, unlike the other tool items, because doLink and cancelCurrentAction must
     * uncheck it; it stays null until createToolItems has run.
     */
    private ToolItem linkToolItem;

    public HtmlFlowFramePanel(Composite parent, int style) {
        super(parent, style);
        workingArea.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // The inherited tool panel is disposed and its reference cleared, so this panel works
        // without it.
        editorToolPanel.dispose();
        editorToolPanel = null;
    }
    /**
     * Items appear left to right in creation order: save to image, delete, refresh, grid toggle,
     * tab order, then the link toggle, with separators between groups.
     */
    public void createToolItems(){

        final ToolItem saveToImgToolItem = new ToolItem (toolBar, SWT.PUSH);
        saveToImgToolItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                saveToImageFile();
            }
        });    
        saveToImgToolItem.setImage(ResourceManager.getImage(com.obmerex.ide.editor.visualhtml.HtmlFlowFramePanel.class, "/images/openFolder.gif"));
        saveToImgToolItem.setToolTipText(com.obmerex.ide.visualeditor.Messages.getString("VisualHtmlFlowFramePanel.Save_to_image_file_2")); //$NON-NLS-1$
        new ToolItem (toolBar, SWT.SEPARATOR);
        final ToolItem deleteToolItem = new ToolItem (toolBar, SWT.PUSH);
        deleteToolItem.setImage(ResourceManager.getImage(com.obmerex.ide.visualeditor.VisualEditorFramePanel.class, "/images/delete_edit.gif"));
        deleteToolItem.setToolTipText(com.obmerex.ide.visualeditor.Messages.getString("VisualEditorFramePanel.Delete_10")); //$NON-NLS-1$
        deleteToolItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                deleteActivateComponent();
            }
        });    

        final ToolItem refreshToolItem = new ToolItem (toolBar, SWT.PUSH);
        refreshToolItem.setImage(ResourceManager.getImage(com.obmerex.ide.visualeditor.VisualEditorFramePanel.class, "/images/refresh.gif"));
        refreshToolItem.setToolTipText("Reload jsp flow from jsp define");
        refreshToolItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                reloadFlowData();
            }
        });    
        (new ToolItem (toolBar, SWT.SEPARATOR)).setWidth(5);

        // A CHECK item, so on each click its new selection state goes straight to setShowGrid,
        // turning the grid on or off.
        final ToolItem gridToolItem = new ToolItem (toolBar, SWT.CHECK);
        gridToolItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setShowGrid(gridToolItem.getSelection());
            }
        });
        gridToolItem.setToolTipText(com.obmerex.ide.visualeditor.Messages.getString("VisualHtmlFlowFramePanel.align_all_component_to_grid_3")); //$NON-NLS-1$
        gridToolItem.setImage(ResourceManager.getImage(com.obmerex.ide.editor.visualhtml.HtmlFlowFramePanel.class, "/images/table.gif"));
        final ToolItem tabOrderToolItem = new ToolItem (toolBar, SWT.PUSH);
        
        tabOrderToolItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                beginSetTabOrder();
            }
        });
        tabOrderToolItem.setImage(ResourceManager.getImage(com.obmerex.ide.editor.visualhtml.HtmlFlowFramePanel.class, "/images/chaeditor.gif"));
        tabOrderToolItem.setToolTipText(com.obmerex.ide.visualeditor.Messages.getString("VisualHtmlFlowFramePanel.set_tab_order_6")); //$NON-NLS-1$
        new ToolItem (toolBar, SWT.SEPARATOR);
        // Also a CHECK item, so it stays pressed while a link is in progress until doLink or
        // cancelCurrentAction clears it.
        this.linkToolItem = new ToolItem (toolBar, SWT.CHECK);
        this.linkToolItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                beginLink();
            }
        });
        this.linkToolItem.setToolTipText(com.obmerex.ide.visualeditor.Messages.getString("VisualHtmlFlowFramePanel.Do_link_7")); //$NON-NLS-1$
        linkToolItem.setImage(ResourceManager.getImage(com.obmerex.ide.editor.visualhtml.HtmlFlowFramePanel.class, "/images/action.gif"));
    }
    public void dispose() {
        super.dispose();
    }
    /**
     * Empty override of SWT's subclass check, which otherwise rejects subclasses of its widget
     * classes from outside the SWT packages.
     */
    protected void checkSubclass () {
    }
    /**
     * Set the Editor Profile for the editor
     * @param profile
     */
    public void setEditorProfile(EditorProfile profile){
        this.profile = profile;
    }
    public EditorProfile getEditorProfile(){
        return profile;
    }
    
    /**
     * Stand-alone test frame that loads a profile and a flow file into the panel, runs the event
     * loop, and writes the resulting XML when the window closes.
     */
    public static void main(String arg[]){
        EditorProfile profile;
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setText(com.obmerex.ide.visualeditor.Messages.getString("VisualHtmlFlowFramePanel.Test_Frame_13")); //$NON-NLS-1$
        HtmlFlowFramePanel test = new HtmlFlowFramePanel(shell,SWT.BORDER);
        try{
            String fileName = "/profiles/viewEditorProfile.xml";
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new ProfileObjectMaker());
            // The loader uses ProfileObjectMaker to build an EditorProfile from the profile XML;
            // if the result is null, no flow is loaded but the shell still opens, and any
            // exception is only printed.
            profile = (EditorProfile)xmlLoader.loadXMLFile(fileName);
            if ( profile != null ){
                test.setEditorProfile(profile);
                test.loadXMLFile("/Deposit.xml");
                if (profile.getTitle() != null){
                    shell.setText(profile.getTitle());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
        try{
            // This runs only after the event loop ends, so the file holds the flow as it stood
            // when the window was closed.
            FileWriter fw = new FileWriter("testView.xml");
            fw.write(test.getXMLStringContent());
            fw.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    public void setXMLContent(XMLNode node) throws Exception{
        // Layout runs first so that the node already carries fx and fy values when it is handed to
        // the superclass; the root element is then fixed in place.
        layoutFlowContent(node);
        super.setXMLContent(node);
        this.getRootElement().setMoveable(false);
    }
    public void deleteWrapper(Wrapper wrapper){
    }
    final void beginLink(){
        // The link toggle only switches the working area into link mode; the transition itself is
        // created in doLink.
        workingArea.beginLink();
        
    }

    public void doLink(VisualElementWrapper src, VisualElementWrapper dst){
        // Unchecked first so the toolbar no longer shows link mode once a link has been made.
        this.linkToolItem.setSelection(false);
        XMLNode node=new XMLNode();
        node.setNodeName("transition");
        // The transition gets a generated name, and its dest records the target element's "name"
        // attribute, so the link is stored by name and not by object.
        node.setAttrValue("name", this.getObjectName("transition"));
        node.setAttrValue("dest", dst.getAttrValue("name"));

        TransitionWrapper wrapper = new TransitionWrapper(src,dst,node,this.profile);
        wrapper.editor = this;
        wrapper.setWrapperOwner( this );

        // The transition node becomes a child of the source element's XML, so it is saved with the
        // source. The wrapper is then registered under the source and made the active selection.
        src.getXMLNode().add(node);
        this.addWrapper( src, wrapper );
        this.setActivateWrapper(wrapper);
    }
    /**
     * disable create wrapper by set linkToolItem false
     */
    public void cancelCurrentAction(){
        super.cancelCurrentAction();
        this.linkToolItem.setSelection(false) ;
    }
    /**
     * layout the flow xml content
     */
    private void layoutFlowContent(XMLNode node){
        //jsp
        final String jspX0Str = "10";
        //form
        final String formX0Str = "200";
        
        //refTabel
        final String tableColumnX0Str = "120";
        //refOp
        final String refOpX0Str = "450";
        //refJSP
        final String refJSPX0Str = "700";

        final String widthStr = "80";
        final String heightStr = "35";
        
        // In the reference columns, rows advance by 2*height+space = 80, and refSrvOp and refJsp
        // share one counter: the first gets fy 10, the next 90, then 170. refSrvOp nodes sit at fx
        // 450 and refJsp nodes at fx 700.
        int height = 35;
        int space = 10;
        
        int jspY0 = 10; //适当保留一点距离
        int refY0 = 10; // refsrvop 和 refjsp、一样到处拖动
        
        // Only the given node's direct children are examined, and a missing or empty child list
        // means nothing to place.
        XMLNode jsps = node ;
        Vector childs = jsps.getChilds();
        if ( childs == null || childs.size() == 0 ){
            return ;
        }
        //check whether need to layout
        boolean needLayOut = false ;
        // #text nodes are skipped. Any other child without a non-empty fy, or any jsp whose nested
        // widgets are incomplete, triggers a layout of every child. Existing positions are then
        // overwritten instead of only the gaps being filled.
        for(int i = 0 ;i < childs.size();i++ ){
            XMLNode aNode = (XMLNode)childs.elementAt(i);
            if ( "#text".equals(aNode.getNodeName()) ){
                continue;
            }
            String fyStr = aNode.getAttrValue("fy");
            if ( fyStr == null || fyStr.length() == 0 ){
                needLayOut = true;
                break ;
            }
            //again, check jsp layout flag
            if (aNode.getNodeName().equals("jsp")){
                if (!isJSPLayouted(aNode)){
                    needLayOut = true;
                    break ;
                }
            }
        }
        if ( ! needLayOut ){
            return ;
        }
        //start to layout
        for(int i = 0 ;i < childs.size();i++ ){
            XMLNode aNode = (XMLNode)childs.elementAt(i);
            String nodeName = aNode.getNodeName();
            if ("jsp".equals(nodeName)){
                jspY0 = layoutJSPFlow(jspY0,aNode);
            }else if ( "refSrvOp".equals(nodeName) ){
                aNode.setAttrValue("fx", refOpX0Str);
                aNode.setAttrValue("fy", String.valueOf(refY0));
                aNode.setAttrValue("fheight", heightStr);
                aNode.setAttrValue("fwidth", widthStr);
                refY0 = refY0 + 2*height+ space;
            }
            else if ( "refJsp".equals(nodeName)){
                aNode.setAttrValue("fx", refJSPX0Str);
                aNode.setAttrValue("fy", String.valueOf(refY0));
                aNode.setAttrValue("fheight", heightStr);
                aNode.setAttrValue("fwidth", widthStr);
                refY0 = refY0 + 2*height+ space;
            }
        }
    }
    /**
     * Returns false as soon as a form-like node, block or table under the jsp lacks a non-empty
     * fy. It descends recursively into blocks and checks the direct children of tables, skipping
     * #text there. Other node names are not checked, and a node with no children counts as laid
     * out.
     */
    private boolean isJSPLayouted(XMLNode jspNode){
        Vector childs = jspNode.getChilds();
        if ( childs == null || childs.size() == 0 ){
            //has no widget, no need to layout
            return true;
        }
        
        for(int i=0;i<childs.size();i++){
            XMLNode aNode = (XMLNode)childs.elementAt(i);
            String fyStr = aNode.getAttrValue("fy");
            String nodeName = aNode.getNodeName();

            if ("form".equals(nodeName) || "srvOpAction".equals(nodeName) || "jspAction".equals(nodeName) ||
                    "ctp:form".equals(nodeName) || "ctp:srvOpAction".equals(nodeName) || "ctp:jspAction".equals(nodeName)){
                if ( fyStr == null || fyStr.length() == 0 ){
                    return false;//no fy , not layout
                }
            }else if ("block".equals(nodeName)){
                if ( fyStr == null || fyStr.length() == 0 ){
                    return false;//no fy , not layout
                }
                //check all sub node of block
                if (! this.isJSPLayouted(aNode)){
                    return false ;
                }
            }else if ("Table".equals(nodeName) || "ctp:table".equals(nodeName)){
                if ( fyStr == null || fyStr.length() == 0 ){
                    return false;//no fy , not layout
                }
                 //check all columns of table
                Vector columns = aNode.getChilds();
                if ( columns != null )
                for(int k = 0 ; k < columns.size();k++ ){
                    XMLNode node = (XMLNode)columns.elementAt(k);
                    //Table column 
                    if ( "#text".equals(node.getNodeName()) ){
                        continue ;
                    }
                    String fyStr1 = node.getAttrValue("fy");
                    if ( fyStr1 == null || fyStr1.length() == 0 ){
                        return false;//no fy , not layout
                    }
                }
            }
        }
        return true;
    }
    /**
     * Places a jsp's or block's children relative to that node, starting from 0, and returns y0
     * plus the height used, which tells the caller where the next sibling starts. Form-like nodes
     * go at fx 200 and advance by 45, that is height 35 plus space 10.
     */
    private int layoutJSPFlow(int y0,XMLNode jspNode){
        
        //jsp
        final String jspX0Str = "10";
        //form
        final String formX0Str = "200";
        
        //refTabel
        final String tableColumnX0Str = "120";
        //refOp
        final String refOpJSPX0Str = "450";

        final String widthStr = "80";
        final String heightStr = "35";
        //block columns
        final String blockOffStr="2";
        
        int height = 35;
        int space = 10;
        
        int jspY0 = 0;
        int blockY0 = 35;//适当保留一点距离
        
        Vector childs = jspNode.getChilds();
        if ( childs == null || childs.size() == 0 ){
            //has no widget, no need to layout
            return y0;
        }
        
        for(int i=0;i<childs.size();i++){
            XMLNode aNode = (XMLNode)childs.elementAt(i);
            String nodeName = aNode.getNodeName();
            if ("form".equals(nodeName) || "srvOpAction".equals(nodeName) || "jspAction".equals(nodeName) ||
                    "ctp:form".equals(nodeName) || "ctp:srvOpAction".equals(nodeName) || "ctp:jspAction".equals(nodeName)){
                aNode.setAttrValue("fx", formX0Str);
                aNode.setAttrValue("fy", String.valueOf(jspY0));
                aNode.setAttrValue("fHeight", heightStr);
                aNode.setAttrValue("fWidth", widthStr);
                //next position
                jspY0 = jspY0 + height + space;
            }else if ("block".equals(nodeName)){
                // The block is laid out with the current offset as its y0, so the return value is
                // that offset plus the block's content height. A block met at 45 holding two forms
                // moves the next sibling to 135. The recursive call writes fx 10 and fy y0 on the
                // block, which the next lines replace with 2 and 2.
                jspY0 = layoutJSPFlow(jspY0,aNode);
                aNode.setAttrValue("fx", blockOffStr);
                aNode.setAttrValue("fy", blockOffStr);
                aNode.setAttrValue("fHeight", heightStr);
                aNode.setAttrValue("fWidth", widthStr);
            }else if ("Table".equals(nodeName) || "ctp:table".equals(nodeName)){
                Vector columns = aNode.getChilds();
                int ty0 = 0;
                if ( columns != null )
                for(int k = 0 ;k<columns.size();k++){
                    XMLNode node = (XMLNode)columns.elementAt(k);
                    node.setAttrValue("fx", tableColumnX0Str);
                    node.setAttrValue("fy", String.valueOf(ty0));
                    node.setAttrValue("fHeight", heightStr);
                    node.setAttrValue("fWidth", widthStr);
                    ty0 = ty0 + height + space;
                }
                // An empty table still takes one 45-unit row. Otherwise the next sibling moves
                // down by the columns' total height, 135 for three columns. Both branches place
                // the table itself at fx 200 and the current offset.
                if ( ty0 == 0 ){
                    aNode.setAttrValue("fx", formX0Str);
                    aNode.setAttrValue("fy", String.valueOf(jspY0));
                    aNode.setAttrValue("fHeight", heightStr);
                    aNode.setAttrValue("fWidth", widthStr);            
                    //next position
                    jspY0 = jspY0 + height + space;
                }else{
                    aNode.setAttrValue("fx", formX0Str);
                    aNode.setAttrValue("fy", String.valueOf(jspY0));
                    aNode.setAttrValue("fHeight", heightStr);
                    aNode.setAttrValue("fWidth", widthStr);            
                    //next position
                    jspY0 += ty0;
                }
            }
        }
        // A node with no placed children still reserves one row, so the caller's offset advances
        // by 45 and not by 0. Only form-like, block and table children count as placed.
        if ( jspY0 == 0 ){
            jspNode.setAttrValue("fx", jspX0Str);
            jspNode.setAttrValue("fy", String.valueOf(y0));
            jspNode.setAttrValue("fHeight", heightStr);
            jspNode.setAttrValue("fWidth", widthStr);            
            //next position
            jspY0 = jspY0 + height + space;

        }else{
            jspNode.setAttrValue("fx", jspX0Str);
            jspNode.setAttrValue("fy", String.valueOf(y0));
            jspNode.setAttrValue("fHeight", heightStr);
            jspNode.setAttrValue("fWidth", widthStr);
        }
        // Example: y0 of 10 with two forms gives jspY0 of 90 and a return of 100, while an empty
        // jsp at 10 returns 55.
        return jspY0+y0;
    }
    /**
     * Searches only the direct children of node and returns the first whose "name" attribute
     * equals name. It returns null for a null name, for no children, or for no match.
     */
    private XMLNode findXMLNodeNamed(XMLNode node, String name){
        if ( name == null ){
            return null;
        }
        Vector childs = node.getChilds() ;
        if ( childs == null || childs.size() == 0 ){
            return null;
        }
        for(int i=0;i< childs.size();i++){
            XMLNode aNode = (XMLNode)childs.elementAt(i);
            if (name.equals(aNode.getAttrValue("name"))){
                return aNode;
            }
        }
        return null;
    }
    final void reloadFlowData(){
        
    }
    public void deleteActivateComponent(){
        // The toolbar delete button comes here, and the working area removes whatever element it
        // currently has selected.
        workingArea.deleteSelectedElement();
    }
    
}
