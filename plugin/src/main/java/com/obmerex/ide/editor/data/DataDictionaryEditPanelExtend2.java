/*
 * Shows data dictionary XML nodes in a lazily filled SWT tree with five columns: id, label, node
 * name, data type and description. showAll or showOne fill the shared rootGrp vector with the
 * top-level nodes and set the tree's item count. SWT then fires SetData for each item it needs,
 * and getItemView finds that item's node in rootGrp for top-level items or in the parent's "V_CL"
 * vector for nested ones. Each filled item stores its dataElement children under "V_CL" and sets
 * its own item count, so deeper levels are built only when SWT asks for them. creatContents must
 * run before showAll or showOne, since both call tree.setItemCount.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class DataDictionaryEditPanelExtend2{
  /**
   * Created by creatContents; with SWT.VIRTUAL an item carries no text until a SetData event asks
   * for it.
   */
  public Tree tree; 
  /**
   * Top-level nodes in display order; a root item's event.index is an index into this vector, so
   * it must hold at least as many entries as the tree's item count.
   */
  public Vector rootGrp;

  public void creatContents(Composite compose){    
    tree = new Tree(compose,SWT.VIRTUAL | SWT.BORDER);
    tree.setHeaderVisible(true);
    // Column order here must match the array order built by getNodeLable and the cases in
    // DefaultLableProvider.
    String[] colName = {"数据ID","数据名称","数据/数据集合","数据类型","描述"};
    int[] colWidth = {100,100,100,100,100};
    for(int i=0;i<colName.length;i++){
     final TreeColumn column = new TreeColumn(tree,SWT.LEFT);
     column.setText(colName[i]);
     column.setWidth(colWidth[i]);
    }
    tree.setLinesVisible(true);
    // virtual tree: items are filled in on demand
    tree.addListener(SWT.SetData, new Listener() {
      public void handleEvent(Event event) {
        getItemView(event);
      }
    });
  }
  public void setInput(Object root){
    
  }
  /**
   * Handles one SetData request: finds the node for the item, writes its five labels, then
   * prepares its children so SWT can request them later.
   */
  public void getItemView(Event event){
    TreeItem item = (TreeItem)event.item;
    TreeItem parentItem = item.getParentItem();
    XMLNode node = null;
    // A null parent item means a top-level row, indexed straight into rootGrp; nested rows use the
    // child vector their parent stored under V_CL.
    if(parentItem==null){
      node = (XMLNode)rootGrp.get(event.index);
    }
    else{
      Vector child = (Vector)parentItem.getData("V_CL");
      node = (XMLNode)child.get(event.index);
    }
    item.setText(getNodeLable(node));
    Vector v  = node.getChilds();   
    int vSize = v.size();
    int nCnt = 0;
    // keep only dataElement children
    for(int i=0;i<vSize;i++){
      // Subtracting nCnt offsets the shift from each removal: for [element, text, element], i=1
      // removes the text at index 1 and nCnt becomes 1, so i=2 reads index 1 and finds the second
      // element.
      XMLNode anode = (XMLNode)v.get(i-nCnt);
      String nodeName = anode.getNodeName();
      if(!"dataElement".equals(nodeName)){
        v.remove(i-nCnt);
        nCnt ++;
      }
    }
    // An item whose node has no dataElement children gets no V_CL entry and no item count, so it
    // shows no expander.
    if(v.size()>0){
      item.setData("V_CL",v);
      item.setItemCount(v.size()); 
    }
  }
  /**
   * Maps a missing attribute (null) to an empty string, so every attribute column gets a string.
   */
  public static String getXMLNodeValue(XMLNode node,String key){
    String v = node.getAttrValue(key);
    if(v==null){
      return "";
    }
    else{
      return v;
    }
  }
  /**
   * Builds the five column strings in header order: id, label, node name, dataType, desc.
   */
  public static String[] getNodeLable(XMLNode node){
    String[] lable = new String[5];
    String name = node.getNodeName();    
    lable[0] = getXMLNodeValue(node,"id");             
    lable[1] = getXMLNodeValue(node,"label");
    lable[2] = name;
    lable[3] = getXMLNodeValue(node,"dataType");
    lable[4] = getXMLNodeValue(node,"desc");
    return lable;
  }
  /**
   * Rebuilds rootGrp from the children of the first node in root: dataElement and dataCollection
   * nodes are kept, and a dataGroup is replaced by its own dataElement, dataCollection and
   * dataGroup children, one level deep only.
   */
  public void showAll(Vector root,int type){
    XMLNode node = (XMLNode)root.elementAt(0);
    // s holds a start time; each println reports the milliseconds spent on the stage just
    // finished.
    long s = System.currentTimeMillis();
    if(rootGrp != null){
      rootGrp.clear(); 
    }
    else{
      rootGrp = new Vector();           
    }    
    Vector rnode = node.getChilds();
    System.out.println("node.getChilds  "+ (System.currentTimeMillis()-s)+" ms");
    s = System.currentTimeMillis();
    for(int i=0;i< rnode.size();i++){
      XMLNode anode = (XMLNode)rnode.get(i);
      String nodeName = anode.getNodeName();
      if("dataElement".equals(nodeName) || "dataCollection".equals(nodeName)){
          rootGrp.add(anode);
      }
      else if("dataGroup".equals(nodeName)){
        Vector t  = anode.getChilds();        
        int cnt = t.size();
        for(int j=0;j<cnt;j++){
          XMLNode acnode = (XMLNode)t.get(j);
          String nName = acnode.getNodeName();
          if("dataElement".equals(nName) || "dataCollection".equals(nName) || "dataGroup".equals(nName) ){
            rootGrp.add(acnode);
          }
        }
      }
    }
    System.out.println("creat rootGroup  "+ (System.currentTimeMillis()-s)+" ms");
    // For more than 1000 roots with type 0, a background thread queues a second setItemCount onto
    // the UI thread through asyncExec; the synchronous setItemCount below runs in every case.
    if(rootGrp.size() > 1000 && type== 0){
      Thread th = new Thread(){
        public void run(){
          Display.getDefault().asyncExec(new Runnable(){
            public void run(){
              try{                
                tree.setItemCount(rootGrp.size());
              }catch(Exception e){
                e.printStackTrace();
              }
            }    
          }); 
        } 
      };
      th.start();
    }
    s = System.currentTimeMillis();
    tree.setItemCount(rootGrp.size());
    System.out.println("setItemCount  "+ (System.currentTimeMillis()-s)+" ms");
  }
  /**
   * Shows only the dataElement and dataCollection children of one node, taking the vector from
   * getChilds as rootGrp and removing the other entries from it with the same index-shift loop as
   * getItemView.
   */
  public void showOne(XMLNode node){
    long s = System.currentTimeMillis();
    if(rootGrp != null){
      rootGrp.clear(); 
    }
    rootGrp = node.getChilds();
    System.out.println("node.getChilds  "+ (System.currentTimeMillis()-s)+" ms");
    s = System.currentTimeMillis();
    int vSize = rootGrp.size();
    int nCnt = 0;
    for(int i=0;i<vSize;i++){
      XMLNode anode = (XMLNode)rootGrp.get(i-nCnt);
      String nodeName = anode.getNodeName();
      if(!("dataElement".equals(nodeName) || "dataCollection".equals(nodeName))){
        rootGrp.remove(i-nCnt);
        nCnt ++;
      } 
    }
    System.out.println("creat rootGroup  "+ (System.currentTimeMillis()-s)+" ms");
    s = System.currentTimeMillis();
    tree.setItemCount(rootGrp.size());
    System.out.println("setItemCount  "+ (System.currentTimeMillis()-s)+" ms");
  }
  /**
   * JFace tree content provider over XMLNode that leaves out #text children.
   */
  class DefaultContenetProvider implements ITreeContentProvider{
    /**
     * Deletes children whose names appear in exclude from the getChilds vector, using the
     * Hashtable for name checks, and returns the rest as an array; a node with no children yields
     * null.
     */
    private Object[] getXMLElem(XMLNode node,String[] exclude){
      Vector v  = node.getChilds();
      int vSize = v.size();
      if(v !=null && vSize>=1){
        Hashtable htab = new Hashtable();
        for(int i=0;i<exclude.length;i++){
          htab.put(exclude[i],exclude[i]);
        }        
        int nCnt = 0;
        for(int i=0;i<vSize;i++){
          XMLNode anode = (XMLNode)v.get(i-nCnt);
          String nodeName = anode.getNodeName();
          if(htab.get(nodeName)!=null){
            v.remove(i-nCnt);
            nCnt ++;
          }
        }
        return v.toArray();
      }
      else{
        return null;
      }
    }
    public Object[] getChildren(Object parentElement) {
      XMLNode xnode = (XMLNode)parentElement;
      Object[] results = getXMLElem(xnode,new String[]{"#text"});      
      return  results;
    }
    public Object getParent(Object element) {
      return ((XMLNode)element).getParent();
    }
    /**
     * Checks the raw child count, including names getChildren would drop.
     */
    public boolean hasChildren(Object element) {
      if(((XMLNode)element).getChilds().size()>0){
        return true;
      }
      else{
        return false;
      }
    }
    public Object[] getElements(Object inputElement) {
      return getChildren(inputElement);
    }
    public void dispose() { 
    }
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    } 
  }
  
  /**
   * Table label provider giving the same five columns as getNodeLable, one column index at a time.
   */
  class DefaultLableProvider implements ITableLabelProvider {
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }
    public String getColumnText(Object element, int columnIndex) {
      XMLNode node = (XMLNode)element;      
      String name = node.getNodeName();
      switch(columnIndex){
        case 0: String id = getXMLNodeValue(node,"id");             
                return id;
        case 1: return getXMLNodeValue(node,"label");
        case 2: return name;
        case 3: return getXMLNodeValue(node,"dataType");
        case 4: return getXMLNodeValue(node,"desc");
      }
      // Indices outside 0 to 4 fall through to a lookup under an empty attribute name.
      return getXMLNodeValue(node,"");
    }
    public void addListener(ILabelProviderListener listener) {      
    }
    public void dispose() {      
    }
    public boolean isLabelProperty(Object element, String property) {
      return false;
    }
    public void removeListener(ILabelProviderListener listener) {      
    }
  }  
}
