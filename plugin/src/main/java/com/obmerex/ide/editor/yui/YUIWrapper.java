package com.obmerex.ide.editor.yui;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * 父层wrapper
 *
 */
public abstract class YUIWrapper extends VisualElementWrapper {
	boolean drawTitle=true;
	
	String[] attrToShow;
	String[] attrToShowLabel;
	
	public static int vSpace=5;
	public static int hSpace=5;

    public YUIWrapper() {
    	super();
    	this.setResizable(false);
    	this.setMoveable(false);
    }
	abstract int getRectColor();
    public YUIWrapper(
        VisualElementWrapper pWrapper,
        XMLNode xmlNode,
        EditorProfile profile)
        {
            super(pWrapper,xmlNode,profile);
        }
	public void paintControl(GC gc, int xOffset, int yOffset) {
		/****************************
		 * layout
		 * */
		if(this instanceof DesktopWrapper) {
			/***********************
			 * 当前容器为desktop容器,需要重新排列元素 */
			layout();
			((YUILayoutPanel)editor).getWorkArea().setSize(this.width+10,this.height+10);
		}
		
		int x=this.x+xOffset;
		int y=this.y+yOffset;
		Rectangle parentClipRect=gc.getClipping();
		
		//外框颜色
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		Rectangle clipRect=clipRect(getRectangle(),parentClipRect);
		gc.setClipping(clipRect);
		if(this.showHead()) {

			//绘制背景颜色
			Image image = element.getImage();
			int txtY=y+2;
			int imgY = 0;
			int imgW = 0;
			if (image != null) {
				imgY = image.getBounds().height;
				imgW = image.getBounds().width;
			}
			txtY = txtY + imgY;
			gc.getBackground();
			gc.setBackground(Display.getDefault().getSystemColor(getRectColor()));
			gc.fillRectangle(x + 1, y + 1, width, 
					txtY - y + 2);

			//文本标题需要 按照图标空间居中
			String title = this.getElement().getLabel();
			if(this.getAttrValue("id")!=null)
				title=this.getAttrValue("id")+":["+title+"]";
			int titleL=gc.getFontMetrics().getAverageCharWidth()*title.getBytes().length;
			int titleH=gc.getFontMetrics().getHeight();
			if(image!=null)
				gc.drawImage(image,x+(width-titleL)/2,y+3);//获得图像到画布上
			gc.drawText(title,x+imgW+3+(width-titleL)/2,y+3);//绘制标题
			
			gc.drawLine(x, txtY+3, x+width, txtY+3);//绘制间隔线
			txtY=txtY+titleH+1;
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			
			if(attrToShow!=null) {
				for(int i=0;i<attrToShow.length;i++) {
					String attrTxt=this.attrToShowLabel[i];
					String value=this.getAttrValue(attrToShow[i]);
					if(value!=null) {
						attrTxt=attrTxt+value;
					}
					gc.drawText(attrTxt,x+10,txtY);
					txtY=txtY+titleH+3;
				}
			}
		} else {
			if(!(this instanceof DesktopWrapper))
			{
				/************************
				 * 如果当前类型不为DesktopWrapper,则显示背景颜色,如果为DesktopWrapper则不显示,表示透明
				 */
				gc.setBackground(Display.getDefault().getSystemColor(getRectColor()));
				gc.fillRectangle(xOffset +this.x + 1, yOffset + this.y + 1, this
						.getCWidth() - 1, this.getCHeight() - 1);
			}
		}
		//绘制外框
		gc.drawRectangle(x,y,width,height);
		
		if (this.isActivated) {
            paintActivateSymbol(gc, xOffset, yOffset);
        }
        if (this.isSelected) {
            paintSelectedSymbol(gc, xOffset, yOffset);
        }
		if(this.getParentWrapper()!=null&&this.getParentWrapper().getIsSetTabOrder()) {
			paintTabOrderSymbol(gc,xOffset,yOffset);
		}
		int childSize = this.childs.size();
		for (int i = 0; i < childSize; i++) {
			VisualElementWrapper wrapper=(VisualElementWrapper)childs.elementAt(i);
			
			if(this instanceof ContentWrapper) {
				int zero=0;
			}
			wrapper.paintControl(gc,x, y);
		}
		gc.setClipping(parentClipRect);
		
	}
	public boolean isCanLinkOut() {
		return true;
	}
	public boolean isCanLinkIn(VisualElementWrapper wrapper) {
		return false;
	}
    protected void paintActivateSymbol(GC gc,int xOff,int yOff)
    {
    	super.paintActivateSymbol(gc,xOff,yOff);
        paintLayoutData(gc,xOff,yOff);
       
    }
    protected void paintLayoutData(GC gc,int xOff,int yOff)
    {
		
    }
	public abstract boolean showHead();
	public abstract int getCHeight();
	public abstract int getCWidth();
	 /**
     * 向上查找当前容器所属的 DesktopWrapper.
     * @return 找不到时返回 null
     */
    public DesktopWrapper getDesktopWrapper()
    {
    	/********************************
    	 * 按照当前的父亲关系向上查找直到找到 Desktop
    	 * 
    	 */
    	try {
    		YUIWrapper tempWrapper=this;
    		while(!(tempWrapper instanceof com.obmerex.ide.editor.yui.DesktopWrapper)) {
				tempWrapper=(YUIWrapper)tempWrapper.getParentWrapper();
				if(tempWrapper==null)
					break;
			}
			if(tempWrapper==null)
				return null;
			return (DesktopWrapper)tempWrapper;
    		
    	}catch(Exception ex) {
    		return null;
    	}
    }
	
	public int getCX() {
		this.x=hSpace;
		return this.x;
	}
	public int getCY() {
		this.y=vSpace;
		return this.y;
	}
	/**
	 * 容器自动布局
	 *
	 */
	public void layout() {
		this.getCWidth();
		this.getCX();
		for(int i=0;i<childs.size();i++) {
			if(childs.elementAt(i) instanceof com.obmerex.ide.editor.yui.YUIWrapper) {
				((YUIWrapper)childs.elementAt(i)).layout();
			}
		}
		this.getCHeight();
		this.getCY();
	}

	public Vector getDivs() {
		Vector result = new Vector();
		int size = this.childs.size();
		for(int i=0;i<size;i++) {
			if(this.childs.elementAt(i) instanceof com.obmerex.ide.editor.yui.YUIWrapper) {
				com.obmerex.ide.editor.yui.YUIWrapper child = (com.obmerex.ide.editor.yui.YUIWrapper)this.childs.elementAt(i);
				if("div".equals(child.node.getNodeName())) {
					if(child.getAttrValue("id") != null) {
						result.add(child.getAttrValue("id"));
					}
				}
				Vector aResult = child.getDivs();
				for(int w=0;w<aResult.size();w++) {
					if(aResult.elementAt(w)!= null) {
						result.add(aResult.elementAt(w));
					}
				}
			}
		}
		return result;
	}
	public Vector getMenuBars() {
		Vector result = new Vector();
		int size = this.childs.size();
		for(int i=0;i<size;i++) {
			if(this.childs.elementAt(i) instanceof com.obmerex.ide.editor.yui.YUIWrapper) {
				com.obmerex.ide.editor.yui.YUIWrapper child = (com.obmerex.ide.editor.yui.YUIWrapper)this.childs.elementAt(i);
				if("menubar".equals(child.node.getNodeName())) {
					if(child.getAttrValue("id") != null) {
						result.add(child.getAttrValue("id"));
					}
				}
				Vector aResult = child.getMenuBars();
				for(int w=0;w<aResult.size();w++) {
					if(aResult.elementAt(w)!= null) {
						result.add(aResult.elementAt(w));
					}
				}
			}
		}
		return result;
	}
	
	public boolean canBeDelete() {
		if("true".equals(this.getAttrValue("fromTemplate"))) {
			MessageDialog.openError(null, "确认", "该项不允许删除");
			return false;
		}
		return true;
	}
	

	public boolean isAcceptable(Element anElement) {
		if(!super.isAcceptable(anElement)){
			return false;
		}
		
		if(this instanceof ContentWrapper) {
			if(((ContentWrapper)this).isGridStyle()&&((ContentWrapper)this).isUnitStyle()) {
				/******************
				 * 如果拥有两种属性
				 */
				return true;
			} else if (((ContentWrapper)this).isGridStyle()&&"unit".equals(anElement.getElementName())) {
				return false;
			} else if(((ContentWrapper)this).isUnitStyle()) {
				if("grid".equals(anElement.getElementName())) {
					return false;
				} else if("panel".equals(anElement.getElementName())) {
					return false;
				} else if(("div").equals(anElement.getElementName())) {
					return false;
				}
			}
		}
		return true;
		
	}
	
	public void addChild(VisualElementWrapper child) {
		if(child.getAttrValue("id")==null||child.getAttrValue("id").length()==0) {
			child.setAttrValue("id",child.getAttrValue("name"));
		}
		childs.addElement(child);
		child.setTabOrder(childs.size()-1);
	}
}
