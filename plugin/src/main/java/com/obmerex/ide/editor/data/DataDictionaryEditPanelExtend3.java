/*
 * Lists data dictionary nodes as rows of a virtual SWT table with the same five columns, and
 * forwards header clicks to the owning panel's sortData. showAll and showOne set rootNode and call
 * refresh. refresh rebuilds the shared rootGrp vector, flattened through dataGroup nodes for
 * showAll and holding direct children only for showOne, then sets the row count and restores
 * scroll position and selection. SetData events reach setItemView, which writes labels for a batch
 * of rows taken from rootGrp. refData rows resolve their reference through parent's
 * dataDictionary, so parent must be set before such rows are drawn, and creatContents must run
 * before any refresh.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

public class DataDictionaryEditPanelExtend3{
  /**
   * Virtual, multi-select, full-row table; its rows get their text through setItemView.
   */
  public Table smodel;
  /**
   * Node whose children refresh lists; set by showAll and showOne.
   */
  public XMLNode rootNode;
  /**
   * Owning panel: receives sort requests and supplies dataDictionary for resolving refData nodes.
   */
  public DataDictionaryEditPanel parent;
  /**
   * Rows in display order; table row i shows rootGrp.get(i).
   */
  public Vector rootGrp;
  /**
   * Run of spaces that getNodeLable0 cuts to a width of level*2 for indentation.
   */
  public static final String blank = "                                                                             ";

  public void creatContents(Composite compose){
    smodel = new Table(compose,SWT.VIRTUAL | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
    smodel.setHeaderVisible(true);
    String[] colName = {"数据ID","数据名称","数据/数据集合","数据类型","描述"};
    int[] colWidth = {100,100,100,100,100};
    for(int i=0;i<colName.length;i++){
     final TableColumn column = new TableColumn(smodel,SWT.LEFT);
     column.setText(colName[i]);
     column.setWidth(colWidth[i]);
     addSort(i);
    }
    smodel.setLinesVisible(true);
    // virtual table: rows are filled in on demand
    smodel.addListener(SWT.SetData, new Listener() {
      public void handleEvent(Event event) {
        setItemView(event);
      }
    });
  }
  /**
   * Attaches a header click handler that passes column index i to parent.sortData; any exception
   * there, including one from an unset parent, is printed instead of reaching SWT.
   */
  public void addSort(final int i){
    smodel.getColumn(i).addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent e)
      {
        try{
          parent.sortData( i);
        }catch(Exception ee){
         ee.printStackTrace();
        }
      }
    });
  }
  /**
   * Expects a selected row: sets its node's exp attribute to "false" unless it already is, then
   * rebuilds the rows with refresh(0), which lists only the direct children of rootNode.
   */
  public void setExpend(SelectionEvent e) {    
    int idx = smodel.getSelectionIndex();
    XMLNode node = (XMLNode)rootGrp.get(idx);
    String exp = getXMLNodeValue(node,"exp");
    if(!"false".equals(exp)){
      node.setAttrValue("exp","false");
    }
    refresh(0);
  }
  /**
   * Rebuilds rootGrp from rootNode and resets the row count; type 1 flattens through dataGroup
   * nodes with listAllElem1, and any other type takes direct children via listAllElem.
   */
  public void refresh(int type){
    // Scroll position and selection are read before removeAll so they can be reapplied to the
    // rebuilt rows.
    int tidx = smodel.getTopIndex();
    int sidx = smodel.getSelectionIndex();
    smodel.removeAll();
    long s = System.currentTimeMillis();
    if(rootGrp != null){
      rootGrp.clear(); 
    }
    else{
      rootGrp = new Vector();           
    }
    if(type ==1){
      listAllElem1(rootNode,0,rootGrp);
    }
    else{
      listAllElem(rootNode,0,rootGrp);
    }
    System.out.println("listAllElem  "+ (System.currentTimeMillis()-s)+" ms");
    s = System.currentTimeMillis();
    smodel.setItemCount(rootGrp.size());
    // If the old selection lies beyond the new rows, the last row is selected instead: old
    // selection 10 with 8 rows selects row 7, and with no rows sidx becomes -1 and nothing is
    // selected. Otherwise the old top row and selection are restored.
    if(rootGrp.size() <= sidx){
      sidx = rootGrp.size()-1;
      if(sidx > -1){
        smodel.setSelection(sidx);
      }
    }
    else{
      smodel.setTopIndex(tidx);
      smodel.setSelection(sidx);
    }
    System.out.println("setItemCount  "+ (System.currentTimeMillis()-s)+" ms");
  }
  /**
   * Answers a SetData event by labelling a batch of rows at once, not only the requested item.
   */
  public void setItemView(Event event){
    TableItem item = (TableItem)event.item;
    // fill up to 64 rows starting at the requested one
    int end =  event.index + 64;
    // Clips the batch at the end of rootGrp: a request for row 100 with 130 rows fills rows 100 to
    // 129.
    if(end > rootGrp.size()){
      end =  rootGrp.size();
    }    
    for(int i=event.index;i < end;i++){
      XMLNode node = (XMLNode)rootGrp.get(i);
      smodel.getItem(i).setText(getNodeLable(node)); 
    }
  }
  /**
   * Tree-item form of the SetData handler: a top-level item is indexed into rootGrp and a nested
   * one into its parent's V_CL vector. The node is attached as the item's data, and its
   * dataElement children are stored under V_CL with a matching item count so SWT can request them.
   */
  public void getItemView(Event event){
    TreeItem item = (TreeItem)event.item;
    TreeItem parentItem = item.getParentItem();
    XMLNode node = null;
    if(parentItem==null){
      node = (XMLNode)rootGrp.get(event.index);
    }
    else{
      Vector child = (Vector)parentItem.getData("V_CL");
      node = (XMLNode)child.get(event.index);
    }
    item.setText(getNodeLable(node));
    item.setData(node);
    Vector v  = node.getChilds();   
    int vSize = v.size();
    int nCnt = 0;
    // keep only dataElement children
    for(int i=0;i<vSize;i++){
      // i-nCnt makes up for the entries already removed, so each original child is visited once.
      XMLNode anode = (XMLNode)v.get(i-nCnt);
      String nodeName = anode.getNodeName();
      if(!"dataElement".equals(nodeName)){
        v.remove(i-nCnt);
        nCnt ++;
      }
    }
    if(v.size()>0){
      item.setData("V_CL",v);
      item.setItemCount(v.size()); 
    }
  }
  /**
   * Returns the attribute, or an empty string when it is null.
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
   * Depth-first flattening that also records structure: each kept node gets a level attribute,
   * dataCollection and dataGroup nodes are followed by their own descendants, and every visited
   * parent gets ccnt, its number of kept direct children. For a root holding group G with elements
   * E1 and E2, v becomes G, E1, E2 with levels 0, 1, 1; G gets ccnt 2 and the root gets ccnt 1.
   * Always returns 0.
   */
  public static int listAllElem0(XMLNode node,int level,Vector v){       
    int childCnt = 0;
    Vector t = node.getChilds();
    for(int i=0;i< t.size();i++){
      XMLNode anode = (XMLNode)t.get(i);
      String nodeName = anode.getNodeName();
      if("dataElement".equals(nodeName)){
        anode.setAttrValue("level",""+level);
        v.add(anode);
        childCnt++;
      }
      else if("dataCollection".equals(nodeName)||"dataGroup".equals(nodeName)){
        anode.setAttrValue("level",""+level);
        v.add(anode);
        listAllElem0(anode,level+1,v);
        childCnt++;
      }
    }
    node.setAttrValue("ccnt",""+childCnt);
    return 0;    
  }  
  /**
   * Appends the direct dataElement and dataCollection children of node in order; there is no
   * recursion and no attribute is written.
   */
  public static int listAllElem(XMLNode node,int level,Vector v){       
    Vector t = node.getChilds();
    for(int i=0;i< t.size();i++){
      XMLNode anode = (XMLNode)t.get(i);
      String nodeName = anode.getNodeName();
      if("dataElement".equals(nodeName) || "dataCollection".equals(nodeName)){
        v.add(anode);
      }
    }
    return 0;    
  }
  /**
   * Like listAllElem but descends into every dataGroup at any depth; the groups themselves are not
   * added, so their elements appear inline in document order.
   */
  public static int listAllElem1(XMLNode node,int level,Vector v){       
    Vector t = node.getChilds();
    for(int i=0;i< t.size();i++){
      XMLNode anode = (XMLNode)t.get(i);
      String nodeName = anode.getNodeName();
      if("dataElement".equals(nodeName) || "dataCollection".equals(nodeName)){
        v.add(anode);
      }
      else if("dataGroup".equals(nodeName)){
        // descend into groups, collecting their elements flat
        listAllElem1(anode,level+1,v);
      }
    }
    return 0;    
  }
  /**
   * Label builder that indents column 0 by two spaces per level attribute, as written by
   * listAllElem0.
   */
  public String[] getNodeLable0(XMLNode node){
    String[] lable = new String[5];
    String name = node.getNodeName();
    String head = "";
    // Any exception while reading level or cutting the prefix is printed and leaves the prefix
    // empty.
    try{
      int level = node.getIntAttrValue("level");
      head = blank.substring(0,(level*2));
    }catch(Exception e){e.printStackTrace();}
    // A dataGroup shows its name attribute in the first two columns.
    if("dataGroup".equals(name)){
      String n = getXMLNodeValue(node,"name");
      lable[0] = head+n;               
      lable[1] = n;
      lable[2] = name;
      lable[3] = getXMLNodeValue(node,"dataType");
      lable[4] = getXMLNodeValue(node,"desc");
    }
    else if("refData".equals(name)){
      String refId = head+node.getAttrValue("refId");            
      lable[0] = head+refId;
      XMLNode dataNode = parent.dataDictionary.findChildNode(refId);
      if(dataNode != null){
        lable[1] = getXMLNodeValue(node,"label");
        lable[2] = name;            
        lable[3] = getXMLNodeValue(node,"dataType");
        lable[4] = getXMLNodeValue(node,"desc");
      } 
      else{
        lable[1] = "?";
        lable[2] = "?";            
        lable[3] = "?";
        lable[4] = "?";
      }
      // Whichever lookup branch ran, these lines then set all five columns from the node's own
      // attributes.
      lable[0] = head+getXMLNodeValue(node,"id");             
      lable[1] = getXMLNodeValue(node,"label");
      lable[2] = name;
      lable[3] = getXMLNodeValue(node,"dataType");
      lable[4] = getXMLNodeValue(node,"desc");
    }
    else{
      lable[0] = head+getXMLNodeValue(node,"id");             
      lable[1] = getXMLNodeValue(node,"label");
      lable[2] = name;
      lable[3] = getXMLNodeValue(node,"dataType");
      lable[4] = getXMLNodeValue(node,"desc");
    }
    return lable;
  }
  /**
   * Builds the five row strings; refData rows depend on parent.dataDictionary.
   */
  public String[] getNodeLable(XMLNode node){
    String[] lable = new String[5];
    String name = node.getNodeName();
    // A dataGroup shows its name attribute as both id and label.
    if("dataGroup".equals(name)){
      String n = getXMLNodeValue(node,"name");
      lable[0] = n;               
      lable[1] = n;
      lable[2] = name;
      lable[3] = getXMLNodeValue(node,"dataType");
      lable[4] = getXMLNodeValue(node,"desc");
    }
    else if("refData".equals(name)){
      // For refData, column 0 starts as refId; when findChildNode locates it, all columns come
      // from the node's own attributes with id replacing refId, otherwise columns 1 to 4 show ?
      // and refId stays.
      String refId = node.getAttrValue("refId");            
      lable[0] = refId;
      XMLNode dataNode = parent.dataDictionary.findChildNode(refId);
      if(dataNode != null){
        lable[1] = getXMLNodeValue(node,"label");
        lable[2] = name;            
        lable[3] = getXMLNodeValue(node,"dataType");
        lable[4] = getXMLNodeValue(node,"desc");
      } 
      else{
        lable[1] = "?";
        lable[2] = "?";            
        lable[3] = "?";
        lable[4] = "?";
      }
      if(dataNode != null){
      lable[0] = getXMLNodeValue(node,"id");             
      lable[1] = getXMLNodeValue(node,"label");
      lable[2] = name;
      lable[3] = getXMLNodeValue(node,"dataType");
      lable[4] = getXMLNodeValue(node,"desc");
      }
    }
    else{
      lable[0] = getXMLNodeValue(node,"id");             
      lable[1] = getXMLNodeValue(node,"label");
      lable[2] = name;
      lable[3] = getXMLNodeValue(node,"dataType");
      lable[4] = getXMLNodeValue(node,"desc");
    }
    return lable;
  }
  /**
   * Lists the first node of v with refresh(1), so elements inside dataGroup nodes at any depth
   * appear as flat rows.
   */
  public void showAll(Vector v,int type){
    rootNode = (XMLNode)v.elementAt(0);
    refresh(1);
  }
  /**
   * Lists only the direct dataElement and dataCollection children of node.
   */
  public void showOne(XMLNode node){
    rootNode = node;
    refresh(0);
  }
  /**
   * JFace tree content provider that returns a node's children minus #text nodes.
   */
  class DefaultContenetProvider implements ITreeContentProvider{
    /**
     * Returns the children not named in exclude after deleting the others from the getChilds
     * vector; with no children it returns null.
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
     * True for any child, including #text nodes that getChildren leaves out.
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
   * Label provider with the same five columns, without getNodeLable's dataGroup or refData
   * handling.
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
      // Indices other than 0 to 4 reach a lookup with an empty attribute name.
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
