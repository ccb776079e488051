/*
 * A visual editor element that draws a URL action. It shows either its label as blue underlined
 * text or an image read from its imageFile attribute, relative to the editor's root path.
 * loadImage runs on every paint and keeps the last image together with its file name, so the file
 * is read again only when the attribute changes.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.io.FileInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class URLElementWrapper  extends VisualElementWrapper {
	private String imageFileName;
	private Image image;
	
	public URLElementWrapper() {
		super();
	}
	
	public URLElementWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile){
		super(pWrapper, node, profile);
	}
	
	/**
	 * Drawing is clipped to the part of the element inside the parent's clip. The parent's clip is
	 * restored at the end so later drawing is not cut off.
	 */
	public void paintControl(GC gc, int xOffset, int yOffset) {
		int x = this.x+xOffset;
		int y = this.y+yOffset;
		Rectangle parentClipRect = gc.getClipping();
		Rectangle clipRect = clipRect(getRectangle(), parentClipRect);
		gc.setClipping(clipRect);
		gc.fillRectangle(x, y, width, height);
		gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		// The label comes from "label", or else "text", and is passed through getExternResource.
		// If the result is null, a default message is shown.
		String label = node.getAttrValue("label");
		if (label == null)
			label = node.getAttrValue("text");
		label = super.getExternResource(label);
		if (label == null)
			label = Messages.getString("URLElementWrapper.[URL_Action][Please_input_the_Label]_2");
		// Without an image, the text is drawn and a line is drawn along the element's bottom pixel
		// row.
		loadImage();
		if(image == null){
			gc.drawText(label, x, y, true);
			gc.drawLine(x, y+height-1, x+width, y+height-1);
		}else{
			gc.drawImage(image, x, y);
		}
		
		if (isActivated)
			paintActivateSymbol(gc, xOffset, yOffset);
		if (isSelected)
			paintSelectedSymbol(gc, xOffset, yOffset);
		if (getParentWrapper() != null && getParentWrapper().getIsSetTabOrder())
			paintTabOrderSymbol(gc, xOffset, yOffset);
		gc.setClipping(parentClipRect);
		
	}
	
	/**
	 * An empty or missing imageFile disposes the cached image. The same file name as last time
	 * returns at once. Any other name is read from rootPath + "/" + fileName, where rootPath is
	 * "/" unless the editor is a VisualEditorFramePanel.
	 */
	private void loadImage(){
		String fileName = node.getAttrValue("imageFile");
		if(fileName==null || fileName.length()==0){
			imageFileName = null;
			if(image!=null)
				image.dispose();
			image=null;
			return;
		}
		if(fileName.equals(imageFileName)){
			return;
		}
		
		try {
			String rootPath = "/";
			if(editor instanceof VisualEditorFramePanel){
				rootPath = ((VisualEditorFramePanel)editor).getRootPath();
			}
			// The name is recorded before the read, so a file that fails to load is not tried
			// again on each paint until the attribute changes.
			imageFileName = fileName;
			FileInputStream fi = new FileInputStream(rootPath+"/"+fileName);
			try {
				// The new image is created before the old one is disposed, so a failed read leaves
				// nothing half replaced. The stream is closed in the finally block whether or not
				// the read works.
				Image newImage = new Image(null, fi);
				//释放之前加载的图片
				if(image!=null)
					image.dispose();
				image = newImage;
			} finally {
				fi.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if(image!=null)
				image.dispose();
			image=null;
		}
		
	}

}
