/*
 * Wraps one XML node of a visual form as a rectangle that can be positioned, painted and nested in
 * a tree of wrappers. Geometry is kept in the wrapper fields and also written back to the node's
 * x, y, width and height attributes. Each wrapper's x and y are relative to its parent, and
 * getRectangle sums them up the chain to get absolute coordinates. Painting starts at a root
 * wrapper and recurses through childs, passing each parent's absolute origin. The order of childs
 * is the tab order and is kept in step with the child XML nodes.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.WrapperOwner;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualflow.VisualFlowFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementChild;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

public class VisualElementWrapper implements Wrapper{
	/**
	 * Pixel size of the selection and activation handles, and the margin added around an element
	 * when its clip rectangle is built.
	 */
	int borderWidth=5;
	
	public int x;
	public int y;
    public int width;
	public int height;
	public VisualEditorInterface editor;
	
    protected VisualElementWrapper parentWrapper;
    /**
     * Child wrappers in tab order; each child's tabOrder equals its index here after addChild,
     * removeChild or adjustTabOrder.
     */
    public Vector childs=new Vector(10);
    protected boolean isShow=true; 
	protected boolean isActivated=false;
	public boolean isSelected=false;	
	private boolean moveable=true;
	private boolean resizeable=true; 
    
    private int resizeMode=0;
   
    private int tabOrder;
    private boolean isSetTabOrder=false;
    private boolean hasSetTabOrder=false;
    
	private  String objectName;
	private Object beanTreeObj ;
	protected  Element element;
	public XMLNode node;
	protected WrapperOwner owner;
	
	  private String imageFileName;
	  private Image image;

    public Object getWrappedObject(){
		return node;
    }
	
    public void setWrappedObject(Object obj){
		this.node=(XMLNode)obj;
	}
	
	public boolean getResizeable() {
		return resizeable;
	}
	
	public void setResizable(boolean value) {
		resizeable = value;
	}
	public int getResizeMode() {
		return resizeMode;
	}
	public void setResizeMode(int i) {
		resizeMode = i;
	}
	public void setMoveable(boolean value){
		moveable=value;
	}
	
	public boolean getMoveable(){
		return moveable;
	}
	/**
	 * Recurses so that hiding a container also hides all its descendants; paintControl returns
	 * early for a hidden wrapper and so skips its children too.
	 */
	public void setIsShow(boolean value){	
		 isShow=value;
		 for(int i=0;i<childs.size();i++){
			 VisualElementWrapper wrapper=(VisualElementWrapper)childs.elementAt(i);
			 wrapper.setIsShow(value);
		 }
	}
	
	public boolean getIsShow(){
		return isShow;
	}
	
	public void setIsSelected(boolean value){
     isSelected=value;
	}
	
	public boolean isSelected(){
		return isSelected;
	}
	
	
	public VisualElementWrapper(){
		
	  
	}
	
	/**
	 * Registering with the parent also appends this wrapper to the parent's childs and gives it
	 * the next tab order.
	 */
	public void setParent(VisualElementWrapper pWrapper) {
		parentWrapper=pWrapper;
		if(pWrapper!=null)
			pWrapper.addChild(this);
	}
	
	public void setElement(Element element){
		this.element=element;
	}
	
	/**
	 * Zero from getIntAttrValue is taken as unset and falls back to the 50x25 default. If the node
	 * has no name, element must already be set, because the default name comes from it.
	 */
	public void setXMLNode(XMLNode node) {
		  this.node=node;
		  this.width=50;
		  this.height=25;        
		  x=node.getIntAttrValue("x");
		  y=node.getIntAttrValue("y");
		  
		  width=node.getIntAttrValue("width");
		  height=node.getIntAttrValue("height");
		  if(width==0)
			  width=50;
		  if(height==0)
			   height=25;
		  objectName=node.getAttrValue("name");
		  if(objectName==null ){
			  objectName=element.getObjectName();
		  }
		 
	}
	
	
	
	public VisualElementWrapper(VisualElementWrapper pWrapper,  XMLNode node,EditorProfile profile){
		 
		  
		  this.node=node;
		  this.width=50;
		  this.height=25;
		  
		  try{
			  
		  // Each attribute is parsed in turn, so the first missing or non-numeric value stops the
		  // rest; for example a node with x and y but no width keeps x and y, a width of 50 and a
		  // height of 25.
		  x=Integer.parseInt(node.getAttrValue("x"));
		  y=Integer.parseInt(node.getAttrValue("y"));
		  
		  width=Integer.parseInt(node.getAttrValue("width"));
		  height=Integer.parseInt(node.getAttrValue("height"));
		  }catch(Exception e){
			  
		  }
		  
		  parentWrapper=pWrapper;
		  if(pWrapper!=null)
			  parentWrapper.addChild(this);
		  // The element definition is looked up by the node's tag name; it can be null for tags
		  // the profile does not know.
		  element=profile.getElement(node.getNodeName());
		  
		  if(element!=null)
			  element.setProfile(profile);
		  objectName=node.getAttrValue("name");
		  if(objectName==null&&element!=null){
			  objectName=element.getObjectName();
			  // The default name is also written into the node, so the saved XML carries it from
			  // then on.
			  node.setAttrValue("name",objectName);
		  }
		 
	}
	
	
	public XMLNode getXMLNode(){
		   return node;
	}
	
	
	public String getObjectName(){
		if(objectName!=null)
		   return objectName;
		else
		   return " ";
	}	 
	
    public void setObjectName(String objName){
		objectName=objName;
    }
	
	public void setBounds( Rectangle rect ){
       setBounds(rect.x, rect.y, rect.width, rect.height );
	}
	
	
	/**
	 * Arguments are absolute coordinates and are stored relative to the parent's absolute
	 * rectangle; for example with the parent at (100,40), setBounds(130,60,80,25) stores x=30,
	 * y=20. A wrapper without a parent subtracts 0.
	 */
	public void setBounds( int x, int y, int width, int height ){
		int x1=this.x;
		int y1=this.y;
		int w1=this.width;
		int h1=this.height;
		
		Rectangle rec=new Rectangle(0,0,10,10);
		if(this.getParentWrapper()!=null){
			Rectangle rec1=this.getParentWrapper().getRectangle();
		    rec.x=rec1.x;
	        rec.y=rec1.y;
		}
		
        this.x=x-rec.x;
		this.y=y-rec.y;
		
		this.width=width;
		this.height=height;
		
		 // The node is only rewritten when position or size really changed.
		 if(x1==this.x&&y1==this.y&&h1==this.height&&w1==this.width)
		     return;	
		 node.setAttrValue("x",String.valueOf(this.x));
		 node.setAttrValue("y",String.valueOf(this.y));
		 
		 node.setAttrValue("width",String.valueOf(width));
		 node.setAttrValue("height",String.valueOf(height));
	
	}
	
	
   public String getAttrValue(String attrName){

	    String value=null; 
	    if(node!=null)
           value=node.getAttrValue(attrName);
		return value;		
    }
   
   public Element getElement(){
	   return element;
   }
   
   public Point getSize(){
	   return new Point(width,height);
   }
   
   public void setSize(int width, int height){
	   this.width=width;
	   this.height=height;
	   node.setAttrValue("width",String.valueOf(width));
	   node.setAttrValue("height",String.valueOf(height));
   }
	
	
	/**
	 * xOffset and yOffset are the parent's absolute origin, so x and y here are this element's
	 * absolute position. The root element is not clipped. Clipping and background are restored at
	 * the end so that siblings painted afterwards are not affected.
	 */
	public void paintControl( GC gc,int xOffset,int yOffset){
		if(!isShow)
			return ;
		
		int x=this.x+xOffset;
		int y=this.y+yOffset;
		Rectangle parentClipRect=gc.getClipping();
        
		  paintBackGroundImage(gc, x, y);
				
		if(editor==null|| this!= editor.getRootElement() ){
			Rectangle clipRect=clipRect(getRectangle(),parentClipRect);
			gc.setClipping(clipRect);
	    }			
		Color bkColor=gc.getBackground();
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK) );
		 // The visual type from the profile decides how the element is drawn; the tag name is used
		 // when the profile gives none.
		 String fieldName=element.getVisualType();
		 if(fieldName==null)
			   fieldName=node.getNodeName();
		if(fieldName.equals("Label")){
			 String text=node.getAttrValue("text");
			 text=getExternResource(text);
			 if(text!=null){
			    gc.drawText(text,x+3,y+3,SWT.DRAW_DELIMITER|SWT.DRAW_TRANSPARENT);	 
			  }
			
		}else if(fieldName.equals("TextOutArea")){
			 String text=node.getAttrValue("nodeValue");
			   if(text!=null){
			    gc.drawText(text,x+3,y+3,SWT.DRAW_DELIMITER|SWT.DRAW_TRANSPARENT);	 
			   }
		}else if(fieldName.equals("Button")){
			draw3DRect( gc, x, y, width, height, 1, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)) ;	
			String text=node.getAttrValue("text");	
			text=getExternResource(text);
			if(text!=null){
			   gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)) ;
			   gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK) );
			   // Text width is estimated at 8 pixels per byte: "OK" gives 16, so in an 80 pixel
			   // button it starts at x+32. The vertical offset assumes a 16 pixel text height, so
			   // a 25 pixel button draws at y+4.
			   int len=text.getBytes().length;
			   len*=8;
			   int xs=(width-len)/2+x;
			   gc.drawText(text,xs,y+(height-16)/2);

			}
		}else if(fieldName.indexOf("Field")!=-1){			         
			 draw3DRect( gc, x, y, width, height, 0, Display.getDefault().getSystemColor(SWT.COLOR_WHITE));  
			 gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK) );
			 if(fieldName.equals("PasswordField")){
			    gc.drawText("******",x+3,y+(height-16)/2);
			 }else if(fieldName.equals("OutField")){
				 String text=getAttrValue("dataName");
				 if(text!=null){
					  text=new StringBuffer("=").append(text).toString();
				 }else {
					 text="Output field";
				 }
				 gc.drawText(text,x+3,y+(height-16)/2);
			 }
			 gc.setBackground(bkColor);
		}
		else  if(fieldName.equals("Icon")){
 			 gc.fillRectangle(x,y,width,height);
			 gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK) );
			 Image image=element.getImage();
			 int txtY=y+3;
			  if(image!=null){	
				int imWidth=image.getBounds().width; 
				gc.drawImage(image,x+(width-imWidth)/2,y+3);
				txtY+=image.getBounds().height+2;
			 }
			 gc.drawText(node.getAttrValue("name"),x+3,txtY);
			 gc.drawRectangle(x,y,width,height);	
		}   else  if(fieldName.equals("IconLabel")){
			 gc.fillRectangle(x,y,width,height);
			 gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK) );
			 Image image=element.getImage();
			 int txtX=x+3;
			  if(image!=null){	
				int imWidth=image.getBounds().width; 
				gc.drawImage(image,x+1,y+3);
				txtX+=image.getBounds().width+2;
			 }
			 String text=node.getAttrValue("label");
			 text=getExternResource(text);
			 if(text!=null){
			    gc.drawText(text,txtX,y+3,SWT.DRAW_DELIMITER|SWT.DRAW_TRANSPARENT);	 
			  }
			 
			
		}else if(fieldName.equals("ComboBox")){			         
			 draw3DRect( gc, x, y, width, height, 0, Display.getDefault().getSystemColor(SWT.COLOR_WHITE));  
			 // The drop button is a raised square, height-6 wide, inset 2 pixels from the right
			 // edge; for a height of 25 it is 19 pixels wide and starts at x+width-21.
			 draw3DRect( gc, x+width-(height-6)-2, y+2, height-6, height-4, 1, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));  
			
			 gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK) );
			 // The arrow is four horizontal lines of 1, 3, 5 and 7 pixels stacked upward from y0,
			 // which forms a triangle pointing down, centred near the middle of the drop button.
			 int x0=x+width-(height-6)/2-3;
			 int y0=y+height/2+1;
			 gc.drawLine(x0,y0+1,x0,y0+1);
			 gc.drawLine(x0-1,y0,x0+1,y0);
			 gc.drawLine(x0-2,y0-1,x0+2,y0-1);
			 gc.drawLine(x0-3,y0-2,x0+3,y0-2);		
		}   
		  else{
		 	 gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			 gc.drawRectangle(x,y,width,height);
		}
		
		
        if(isActivated)
			paintActivateSymbol(gc,xOffset,yOffset);
		
		if(isSelected)
          paintSelectedSymbol(gc,xOffset,yOffset);
		
		
		// Tab order badges are drawn only while the parent is in tab order mode.
		if(getParentWrapper()!=null&&getParentWrapper().getIsSetTabOrder())
			 this.paintTabOrderSymbol(gc,xOffset,yOffset);
		
		for(int i=0;i<childs.size();i++){
			 VisualElementWrapper wrapper=(VisualElementWrapper)childs.elementAt(i);
			 // Children receive this element's absolute position as their offset.
			 wrapper.paintControl(gc,x,y);			 
		 } 
		 
		 gc.setBackground(bkColor);
		 gc.setClipping(parentClipRect);
		 	
	}
	
	
   public String getExternResource(String resId){
	   if(resId==null)
		   return resId;
	   if(!resId.startsWith("@"))
		   return resId;
	   XMLNode  externResourceNode=getWrapperOwner().getExternResource();
	   if(externResourceNode!=null){
		   XMLNode resNode=externResourceNode.findChildNode(resId.substring(1));
		   if(resNode==null)	   
             return resId;
		 
		   Locale locale=Locale.getDefault();
		   String localeStr=locale.toString();
		  
	       XMLNode node
		   =resNode.findChildNode(localeStr);
		  if(node==null)
            node=resNode.getFirstNode();
		  
		  if(node!=null)
		     return node.getNodeValue();
         else
        	 return resId;	   
	   }else{
		   return resId;
	   }
	  
   }
	
	
	
	
    /**
     * Grows src by borderWidth on every side so the handles stay visible, then trims it to dst.
     * Example: src (10,10,50,25) becomes (5,5,60,35); with dst (0,0,40,100) the right edge 65 is
     * cut to 40, giving (5,5,35,35).
     */
    protected 	Rectangle clipRect(Rectangle src,Rectangle dst){
      
		int x=src.x-borderWidth;
		int y=src.y-borderWidth;
		int width=src.width+2*borderWidth;
		int height=src.height+2*borderWidth;
		
		if(x<dst.x){
			width-=dst.x-x;
			x=dst.x;
		}
		if(y<dst.y){
			height-=dst.y-y;
			y=dst.y;
		}
		if(x+width>dst.x+dst.width)
			width=dst.width+dst.x-x;
		if(y+height>dst.y+dst.height)
			height=dst.height+dst.y-y;
		return new Rectangle(x,y,width,height);	
	}
	
	
	 public void setBeanTreeObject(Object obj){
	     beanTreeObj=obj;
    }
	
	
     public Object getBeanTreeObject(){
	     return beanTreeObj ;
     }	
     
	
	
	/**
	 * The parent is told about the change through childActivated, which does nothing here and
	 * serves as a hook for subclasses.
	 */
	public void setActivated(boolean bAct) {
        isActivated=bAct;
		if(parentWrapper!=null){
	        parentWrapper.childActivated(this, bAct);
		}
	}
	
	
	public void childActivated(VisualElementWrapper child, boolean value){
		
	}
	
	
   /**
    * Pushes every node attribute through setAttrValue, skipping the geometry keys and name, so
    * editor updates are triggered for each one.
    */
   private void setControlAttrValue(){
	
   Hashtable attrs=node.getAttrs();
    try { 
    Enumeration attrKeys = attrs.keys();
    while (attrKeys.hasMoreElements()) {
	     String key = (String) attrKeys.nextElement();
         String value=(String)attrs.get(key);
         if("x".equals(key)||"y".equals(key)||"width".equals(key)||"height".endsWith(key)||"name".equals(key))
        	 continue;
         setAttrValue(key,value);
	   }  
	}catch (Exception e) {
			e.printStackTrace();
	}	
  }
	
 public void setAttrValue(String key,Object value){
	  
	   
	   // A name is ignored when it is null, empty or rejected by the editor; a valid one also
	   // relabels the tree item linked to this wrapper.
	   if("name".equals(key)){
		   if(value==null)
			   return;
		  if(value.toString().length()==0)
               return;
		  if(editor!=null&&!editor.isValidName(value.toString()))
			   return ; 
		   if(beanTreeObj!=null&&beanTreeObj instanceof TreeItem){
		         ((TreeItem)beanTreeObj).setText(value.toString());
		   }
		   node.setAttrValue(key,value.toString());
	      
		   if(editor!=null)
			      editor.updateContent();   
	   }else{	  
	   
	   // A null value is passed to the node as null, not as the string "null".
	   if(value==null)
	      node.setAttrValue(key,null);	
	   else
		  node.setAttrValue(key,value.toString());
		  	 
	   if(editor!=null)
		      editor.updateContent();	   
	   }
   
 }
	 
	public void addChild(VisualElementWrapper child) {
		  childs.addElement(child);
		  // The new child's tab order is its index, which is always the last place.
		  child.setTabOrder(childs.size()-1);
	}
	
	 public void removeChild(VisualElementWrapper child){
		   childs.remove(child);
		   // The child's XML node is removed as well, then all remaining children are renumbered
		   // so tab orders stay 0..n-1 without gaps.
		   node.remove(child.getXMLNode());
		   for(int i=0;i<childs.size();i++){
			 VisualElementWrapper wrapper=(VisualElementWrapper)childs.elementAt(i);
			 wrapper.setTabOrder(i);
		   }
	 }
	 
     /**
      * Sums this wrapper's relative offsets with all its ancestors' to get absolute coordinates;
      * for example x=10 under a parent at x=30 under a root at x=5 gives 45.
      */
     public 	Rectangle getRectangle(){
        int xOffset=x;
        int yOffset=y;
	 	VisualElementWrapper wrapper=parentWrapper;
	 	while(wrapper!=null){
	 		xOffset+=wrapper.x;
	 		yOffset+=wrapper.y;
	 		wrapper=wrapper.getParentWrapper();		 		
	 	}
	
	    return new Rectangle(xOffset,yOffset,width,height) ;	 		
     }
	
	
	public VisualElementWrapper getParentWrapper(){
		return parentWrapper;
	}
	
	/**
	 * A type is accepted only if this element's profile lists it as a child. A count of * means no
	 * limit. An empty container accepts any listed type. Otherwise the number of existing children
	 * of that type must be below the allowed count. When the editor is a flow panel that is not
	 * the main flow, a flow node accepts nothing.
	 */
	public boolean isAcceptable(Element anElement){ 
		if(anElement==null)
			return false;		 
		if(element.getChilds()==null||element.getChilds().size()==0)
			return false;
		 try{
		     VisualFlowFramePanel flowPanel=(VisualFlowFramePanel)editor;
		     if(!flowPanel.isMainFlow()&&"flow".equals(node.getNodeName()))
		 	    	 return false;
		   }catch(Exception e){}
				 
		  for(int i=0;i<element.getChilds().size();i++){
			     ElementChild child=(ElementChild)element.getChilds().elementAt(i);
				 if(child.getChildElementId().equals(anElement.getElementName())){
					 String countStr=child.getAlowCount();
					 if("*".equals(countStr))
						return true;
					 if(childs.size()==0) 
						 return true;
					 
					 try{
						 int allowCount=Integer.parseInt(countStr);
						 int existCount=this.getExistChildCount(anElement.getElementName());	
						 if(existCount>=allowCount){
							  return false;
						 }else{
							 return true;
						  }
					 }catch(Exception e){
						 e.printStackTrace();
					 }
				 }
		  }
		  return false;				
	}
	
	
	 /**
	  * Counts children whose element has the given name; each child must have a non-null element.
	  */
	 protected int getExistChildCount(String elementName){
		      int count=0;
		      for(int i=0;i<childs.size();i++){
		 		 VisualElementWrapper wrapper=(VisualElementWrapper)childs.elementAt(i);
		 		 if(wrapper.getElement().getElementName().equals(elementName))
		 			 count++;
		      } 
		      return count;
		  
	 }
	 
	 
	 /**
	  * Draws a 16 pixel square 5 pixels up and left of the element's corner, magenta once this
	  * child's order was set in the current tab order session and dark blue before. The number is
	  * centred assuming 8 pixels per digit.
	  */
	 protected void paintTabOrderSymbol(GC gc, int xOff,int yOff){
		 int offset=5;
		 int delta=16;
		 int x=this.x+xOff;
		 int y=this.y+yOff;
		 Color bkColor=gc.getBackground();
		 if(this.hasSetTabOrder)
		     gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_MAGENTA));	
		 else
			 gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));	  
		 gc.fillRectangle(x-offset,y-offset,delta,delta);
		 gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE) );
		 String txt=String.valueOf(this.getTabOrder());
		 gc.drawText(txt,x-offset+(delta-8*txt.length())/2 ,y-offset+2 );
	     gc.setBackground(bkColor);	 	
	 }	

	/**
	 * Draws eight outlined handles at the corners and edge midpoints; paintActivateSymbol draws
	 * the same layout filled.
	 */
	protected void paintSelectedSymbol(GC gc, int xOff,int yOff){
		
	 	int x=this.x+xOff;
	 	int y=this.y+yOff;
	 	Point size=getSize();
	 	int height=size.y-1;
	 	int width=getSize().x-1;
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		gc.drawRectangle( x-borderWidth, y-borderWidth, borderWidth, borderWidth);
		gc.drawRectangle( x+(width-borderWidth)/2, y-borderWidth, borderWidth, borderWidth);
		gc.drawRectangle( x+width, y-borderWidth, borderWidth, borderWidth);
		gc.drawRectangle( x-borderWidth, y+(height-borderWidth)/2, borderWidth, borderWidth);
		gc.drawRectangle( x+width, y+(height-borderWidth)/2, borderWidth, borderWidth);
		gc.drawRectangle( x-borderWidth,y+height,borderWidth, borderWidth);
		gc.drawRectangle(x+(width-borderWidth)/2, y+height,borderWidth, borderWidth);
		gc.drawRectangle( x+width, y+height, borderWidth, borderWidth);
	} 	
	
	protected void paintActivateSymbol(GC gc, int xOff,int yOff){
 	 	int x=this.x+xOff;
	 	int y=this.y+yOff;
	 	Point size=getSize();
	 	int height=size.y-1;
	 	int width=getSize().x-1;
	 	Color bkColor=gc.getBackground();
	 	gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
	 	
		gc.fillRectangle( x-borderWidth, y-borderWidth, borderWidth, borderWidth);
		gc.fillRectangle( x+(width-borderWidth)/2, y-borderWidth, borderWidth, borderWidth);
		gc.fillRectangle( x+width, y-borderWidth, borderWidth, borderWidth);
		gc.fillRectangle( x-borderWidth, y+(height-borderWidth)/2, borderWidth, borderWidth);
		gc.fillRectangle( x+width, y+(height-borderWidth)/2, borderWidth, borderWidth);
		gc.fillRectangle( x-borderWidth,y+height,borderWidth, borderWidth);
		gc.fillRectangle(x+(width-borderWidth)/2, y+height,borderWidth, borderWidth);
		gc.fillRectangle( x+width, y+height, borderWidth, borderWidth);	
  	 	gc.setBackground(bkColor);		
	}
	
	public void setTabOrder(int order){
		tabOrder=order;
	}
	
	public int getTabOrder(){
		return tabOrder;
	}
	 
	/**
	 * Entering tab order mode clears every child's hasSetTabOrder flag, so all badges start dark
	 * blue.
	 */
	public void setIsSetTabOrder(boolean value){
		isSetTabOrder=value;       
	    if(value){
			for(int i=0;i<childs.size();i++){
				 VisualElementWrapper wrapper=(VisualElementWrapper)childs.elementAt(i);
				 wrapper.setHasSetTabOrder(false);
		  }	
		}
	}
	
	
	public boolean getIsSetTabOrder(){
		return this.isSetTabOrder;
	}
	
	private void setHasSetTabOrder(boolean value){
		this.hasSetTabOrder=value;
	}
	
	/**
	 * Reordering only makes sense with at least two children.
	 */
	public boolean getIsCanSetTabOrder(){
		if(childs!=null&&childs.size()>1)
		     return true;
		else
		     return false;
	}
	
	
	 /**
	  * Moves the child to the given index both in childs and among the XML child nodes, so the
	  * saved order matches. All children are then renumbered and the moved child is marked as set.
	  */
	 public void adjustTabOrder(VisualElementWrapper child,int tabOrder){
		 childs.removeElement(child);
         childs.insertElementAt(child, tabOrder);
         node.adjustNodeOrder(child.getXMLNode(), tabOrder);
		 for(int i=0;i<childs.size();i++){
			 VisualElementWrapper wrapper=(VisualElementWrapper)childs.elementAt(i);
			 wrapper.setTabOrder(i);
		 }
		 child.setHasSetTabOrder(true); 
	 }

	
	 /**
	  * Uses absolute coordinates and includes the right and bottom edges.
	  */
	 public boolean isPointIn(int x, int y){
      Rectangle rec=getRectangle();
      if(x>=rec.x&&x<=rec.x+rec.width
   		   &&y>=rec.y&&y<=rec.y+rec.height)
   	   return true;
      else 
   	   return false;
	 }
	
	 public boolean canBeDelete(){
		return true;
	 }

	 public boolean isCanLinkOut(){
		 return false;
	 }
	 public boolean isCanLinkIn(VisualElementWrapper wrapper){
		return false;
	 }
	 
	 public VisualElementWrapper getChildNamed(String name) {
		 for(int i=0;i<childs.size();i++){
			 VisualElementWrapper wrapper=(VisualElementWrapper)childs.elementAt(i);
			 String wName=wrapper.getAttrValue("name");
			 if(wName.equals(name))
				 return wrapper;		 
		  }
		 return null;
	 }
	 

	/**
	 * Fills the box first, then draws two-pixel bevels. upOrDown 0 gives a sunken look, with dark
	 * shadows on the top and left. Any other value gives a raised look, with light colours on the
	 * top and left.
	 */
	protected void draw3DRect(GC gc, int x,int y, int width, int height, int upOrDown, Color fillColor){
		 Color bkColor=gc.getBackground();
		 gc.setBackground(fillColor);
		 gc.fillRectangle(x, y, width, height);
		 gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK) );
		 gc.setBackground(bkColor);
		 
		if(upOrDown==0){
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW)); 
		    gc.drawLine(x, y, x+width, y);
			gc.drawLine(x, y, x, y+height);		
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW)); 	
			gc.drawLine(x+1, y+1, x+width-1, y+1);
			gc.drawLine(x+1, y+1, x+1, y+height-1);		
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW) );		   
			gc.drawLine(x+1, y+height-1, x+width-1, y+height-1);
			gc.drawLine(x+width-1, y+1, x+width-1, y+height-1);
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW) );
			gc.drawLine(x, y+height, x+width, y+height);
			gc.drawLine(x+width, y, x+width, y+height);
		}else{
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW) ); 
			gc.drawLine(x, y, x+width, y);
			gc.drawLine(x, y, x, y+height);				
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW) );
			gc.drawLine(x+1, y+1, x+width-1, y+1);
			gc.drawLine(x+1, y+1, x+1, y+height-1);		
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW)); 		
			gc.drawLine(x+1, y+height-1, x+width-1, y+height-1);
			gc.drawLine(x+width-1, y+1, x+width-1, y+height-1);
			gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW)); 
			gc.drawLine(x, y+height, x+width, y+height);
			gc.drawLine(x+width, y, x+width, y+height);
		}
		
	}
	
	
	public WrapperOwner getWrapperOwner(){
		return owner;
	}
	
	public void setWrapperOwner(WrapperOwner owner){
		this.owner=owner;
	}
	
	
/**
 * Clips the image to this element plus its border margin. When zoomImage is "true" the whole image
 * is stretched to the element's size; otherwise it is drawn at natural size from the top-left
 * corner.
 */
private void paintBackGroundImage(GC gc, int x, int y){
	  
	   Image image=loadBackGroundImage();
	   if(image==null)
		   return;
	   
	   Rectangle parentClipRect=gc.getClipping();
	   Rectangle clipRect=clipRect(getRectangle(),parentClipRect);
	   gc.setClipping(clipRect);
	  
	   String zoomImg=node.getAttrValue("zoomImage");
	   if("true".equals(zoomImg)){
		    Rectangle srcRec=image.getBounds();
		    Rectangle dstRec=this.getRectangle();
		    gc.drawImage(image, 0, 0,srcRec.width,srcRec.height,x,y,dstRec.width,dstRec.height);
	   }else{
	      gc.drawImage(image, x, y);
	   }
	   gc.setClipping(parentClipRect);
	   
}	

/**
 * The loaded image is cached against the bkImgFile value and reused while that value is unchanged.
 * An empty or missing value disposes of the cached image.
 */
private Image loadBackGroundImage(){
	 String fileName=node.getAttrValue("bkImgFile");
	if(fileName==null||fileName.length()==0){  
		imageFileName=null;
		if(image!=null)
			image.dispose();
		image=null;
	    return image;
     }	
	if(fileName.equals(imageFileName))
	    return image;
	try{
		String rootPath="";
		if(editor instanceof VisualEditorFramePanel){
       	   rootPath=((VisualEditorFramePanel)editor).getRootPath();
		}
		
		// The path is the editor's root path plus / plus the file name; when the editor is not a
		// VisualEditorFramePanel the root path is empty, giving /name.
		imageFileName=new StringBuffer(String.valueOf(rootPath)).append("/").append(fileName).toString();
		if(image!=null)
			image.dispose();
		image=null;
		// The stream is closed in finally even when the image cannot be decoded; any failure makes
		// the method return null.
		FileInputStream fi=new FileInputStream(imageFileName);
		try{
	    image=new Image(null,fi);
		}finally{
	    fi.close();
		}
		imageFileName=fileName;		 
		return image;
	}catch(Exception e){
	
	}
	return null;
}	
	
	
	
}
