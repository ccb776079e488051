/*
 * Draws and lays out a passbook element in the visual editor: a cover band above a framed area
 * split into two pages of dotted print lines. Layout uses a fixed pixel margin plus margin
 * attributes that getIntValueByResolution converts from resolution units to pixels. setBounds
 * places the cover and line children and writes the bounds and page size back to the XML node.
 * setAttrValue turns an edited pageHeight or pageWidth back into pixel bounds through setBounds.
 * paintControl recomputes the same geometry on every paint, so it and setBounds must stay in step.
 */
package com.obmerex.ide.editor.teller.passbook;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class PassbookWrapper extends VisualElementWrapper {
	private VisualElementWrapper activateColumn;
	/**
	 * Pixel gap around the frame. The height minus three of these gaps is split into thirds: one
	 * third for the cover and two for the pages.
	 */
	private static int MARGIN = 35;

	public PassbookWrapper() {
	}

	public PassbookWrapper(VisualElementWrapper parent, XMLNode node, EditorProfile profile) {
		super(parent, node, profile);
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {
		int x = this.x + xOffset;
		int y = this.y + yOffset;
		// The parent clip is saved so it can be restored at the end, and drawing is limited to the
		// overlap of this element and that clip.
		Rectangle parentClipRect = gc.getClipping();
		Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
		gc.setClipping(clipRect);

		gc.getBackground();
		
		int topMargin = getIntValueByResolution(getXMLNode() , "topMargin" , 1); //上边距值

		int leftMargin = getIntValueByResolution(getXMLNode() , "leftMargin" , 0);//左边距值
		
		getIntValueByResolution(getXMLNode() , "bottomMargin" , 1);//底部边距值
		
		int rightMargin = getIntValueByResolution(getXMLNode() , "rightMargin" , 0);//右边距值
		
		int midMargin = getIntValueByResolution(getXMLNode() , "midMargin" , 0);//中间距值
		
		// Top of the page frame, found as one third of the usable height for the cover plus two
		// margins. For height 335, (335-105)/3 = 76, so yOff = 146 and the frame is 153 pixels
		// high.
		int yOff = (height - 3 * MARGIN) / 3 + 2 * MARGIN;
		gc.drawText(Messages.getString("PassbookWrapper.cover"), x + MARGIN, y + MARGIN - 25); //$NON-NLS-1$
		gc.drawText(Messages.getString("PassbookWrapper.passbookLine"), x + MARGIN, y + yOff - 25); //$NON-NLS-1$
		gc.drawRectangle(x + MARGIN, y + yOff, width - 2 * MARGIN, 2 * (height - 3 * MARGIN) / 3);
		gc.drawLine(x + MARGIN, y + yOff + (height - 3 * MARGIN) / 3, x + width - MARGIN, y
				+ yOff + (height - 3 * MARGIN) / 3);
		int pageLineNum = getXMLNode().getIntAttrValue("pageLineNum");
		// A missing or zero line count falls back to 10, which also keeps the lineHeight division
		// from dividing by zero.
		if (pageLineNum == 0)
			pageLineNum = 10;
		int pageHeight = (height - 3 * MARGIN) / 3;// 每页高度
		// With height 335, no top or middle margin and 10 lines, each line is 76/10 = 7 pixels
		// high.
		int lineHeight = (((height - 3 * MARGIN) / 3) -  topMargin - midMargin/2) / pageLineNum;
		gc.setLineStyle(SWT.LINE_DOT);

		for (int i = 0; i < pageLineNum; i++) {
			gc.drawLine(x + MARGIN + leftMargin , y + yOff + i * lineHeight + topMargin, x
					+ width - MARGIN - rightMargin, y + yOff + i * lineHeight + topMargin);
			// These are the same lines for the second page, shifted down by one page height plus
			// midMargin.
			gc.drawLine(x + MARGIN  + leftMargin , y + yOff + pageHeight + midMargin + i
					* lineHeight, x + width - MARGIN - rightMargin, y + yOff + pageHeight
					+ midMargin + i * lineHeight);
		}
		
		gc.setLineStyle(SWT.LINE_SOLID);

		for (int i = 0; i < childs.size(); i++) {
			VisualElementWrapper aChild = (VisualElementWrapper) childs.elementAt(i);
			// Children get this element's absolute x and y as their offsets.
			aChild.paintControl(gc, x, y);
		}
		
		// The clip is set again after the children have painted, before the selection marks are
		// drawn.
		gc.setClipping(clipRect);
		if (isActivated) {
			paintActivateSymbol(gc, xOffset, yOffset);
		}
		if (isSelected) {
			paintSelectedSymbol(gc, xOffset, yOffset);
		}
		gc.setClipping(parentClipRect);
	}

	public boolean getIsCanSetTabOrder() {
		return false;
	}

	public void setBounds(int x, int y, int width, int height) {
		int x1 = this.x;
		int y1 = this.y;
		int w1 = this.width;
		int h1 = this.height;
		Rectangle rec = new Rectangle(0, 0, 10, 10);
		if (getParentWrapper() != null) {
			Rectangle rec1 = getParentWrapper().getRectangle();
			rec.x = rec1.x;
			rec.y = rec1.y;
		}
		this.x = x - rec.x;
		this.y = y - rec.y;
		this.width = width;
		this.height = height;
		int pageHeight = (height-3*MARGIN)/3;
		
		int pageWidth = width-2*MARGIN;
		// If nothing changed, this stops before laying out the children again and rewriting the
		// node.
		if(x1 == this.x && y1 == this.y && h1 == this.height && w1 == this.width){
			return;
		}
		
		for(int i = 0 ; i < childs.size() ; i++){
			VisualElementWrapper wrapper = (VisualElementWrapper) childs.elementAt(i);
			XMLNode node = wrapper.getXMLNode();
			if("PassbookCover".equals(node.getNodeName())){ //$NON-NLS-1$
				wrapper.setBounds(x+MARGIN,y+MARGIN,width-2*MARGIN,(height-3*MARGIN)/3);
			}else if("PassbookLine".equals(node.getNodeName())){ //$NON-NLS-1$
				
				int topMargin = getIntValueByResolution(getXMLNode() , "topMargin" , 1); //上边距值

				int leftMargin = getIntValueByResolution(getXMLNode() , "leftMargin" , 0);//左边距值
				
				getIntValueByResolution(getXMLNode() , "bottomMargin" , 1);//底部边距值
				
				int rightMargin = getIntValueByResolution(getXMLNode() , "rightMargin" , 0);//右边距值
				
				int midMargin = getIntValueByResolution(getXMLNode() , "midMargin" , 0);//中间距值
			
				int pageLineNum = getXMLNode().getIntAttrValue("pageLineNum");
				if (pageLineNum == 0)
					pageLineNum = 10;
				int lineHeight = (((height - 3 * MARGIN) / 3) - topMargin - midMargin/2) / pageLineNum;//每行高度
				
				int yOff = (height - 3 * MARGIN) / 3 + 2 * MARGIN;
				// The line child fills the first print slot of the first page, inset by the side
				// margins.
				wrapper.setBounds(x + MARGIN + leftMargin , y + yOff + topMargin , 
						width - 2*MARGIN - leftMargin -  rightMargin, lineHeight );
			}
		}
		
		this.node.setAttrValue("x", String.valueOf(this.x));
		this.node.setAttrValue("y", String.valueOf(this.y));
		this.node.setAttrValue("width", String.valueOf(width));
		this.node.setAttrValue("height", String.valueOf(height));
		
		// The page size is stored in resolution units, rounded half-up to two decimals.
		double h = pageHeight/editor.getYResolution();
		
		double w = pageWidth/editor.getXResolution();
		BigDecimal bdH = new BigDecimal(h);
		bdH = bdH.setScale(2, BigDecimal.ROUND_HALF_UP);
		
		BigDecimal bdW = new BigDecimal(w);
		bdW = bdW.setScale(2, BigDecimal.ROUND_HALF_UP);
		
		this.node.setAttrValue("pageHeight", bdH.toString());
		this.node.setAttrValue("pageWidth", bdW.toString());
	}
	
	public void setAttrValue(String key , Object value){
		if("pageHeight".equals(key)){
			double h = Float.parseFloat(value.toString());
			// This is the inverse of setBounds. A pageHeight of 2 with a Y resolution of 50 gives
			// 3*100+105 = 405 pixels, which setBounds turns back into 2.00.
			h=3*h*editor.getYResolution()+3*MARGIN;
			setBounds(x,y,width,(int)h);
		}else if("pageWidth".equals(key)){
			editor.getXResolution();
			double w = Float.parseFloat(value.toString());
			w=w*editor.getXResolution()+2*MARGIN;
			setBounds(x,y,(int)w,height);
		}else{
			super.setAttrValue(key, value);
		}
	}
	
	public void addChild(VisualElementWrapper child) {
		super.addChild(child);
		// setBounds places the children, so they are locked against moving and resizing.
		child.setMoveable(false);
		child.setResizable(false);
	}
	
//  根据方向和屏幕分辨率 把属性值换算为像素坐标值
	public int getIntValueByResolution(XMLNode node , String attrName , int dir){
		// A missing or unparsable value gives 0. A dir of 0 scales by the X resolution and any
		// other value by the Y resolution, and the product is truncated to an int.
		String attrValue = node.getAttrValue(attrName);
		if(attrValue == null){
			return 0;
		}
		double dValue;
		try{
			dValue = Float.parseFloat(attrValue);
		}catch(Exception e){
			return 0;
		}
		//0 代表X方向 
		if(dir == 0){
			return (int)(dValue * editor.getXResolution()); //返回翻译过的x坐标
		}
		else{
			return (int)(dValue * editor.getYResolution()); //返回翻译过的y坐标
		}
	}
}
