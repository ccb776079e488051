/*
 * Draws an image element in the visual editor from the file named by its imageFile attribute,
 * falling back to the element's icon when no file is set or it cannot be read. paintControl calls
 * loadImage on every paint, and loadImage reloads the file only when the name changes, disposing
 * the image it replaces.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualEditorFramePanel;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.io.FileInputStream;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class ImageWrapper extends VisualElementWrapper {

	private String imageFileName;
	private Image image;

	public ImageWrapper() {
	}

	public ImageWrapper(VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile) {
		super(pWrapper, node, profile);
	}

	public void paintControl(GC gc, int xOffset, int yOffset) {

		int x = this.x + xOffset;
		int y = this.y + yOffset;

		// Drawing is clipped to this element's area, and the caller's clip is restored at the end.
		Rectangle parentClipRect = gc.getClipping();
		Rectangle clipRect = clipRect(getRectangle(),parentClipRect);

		gc.setClipping(clipRect);

		loadImage();
		
		if (image == null) {
			Image iconImage = element.getImage();
			if (iconImage != null) {
				gc.drawImage(iconImage, x, y);
			}
		}
		else
			gc.drawImage(image, x, y);

		if (isActivated) {
			paintActivateSymbol(gc,xOffset,yOffset);
		}
	
		if (isSelected) {
			paintSelectedSymbol(gc,xOffset,yOffset);
		}
		
		if( getParentWrapper() != null &&
			( getParentWrapper().getIsSetTabOrder()) ){
			paintTabOrderSymbol(gc,xOffset,yOffset);
		}

		gc.setClipping(parentClipRect);
	}
	
	private void loadImage(){
		
		String fileName = node.getAttrValue("imageFile");
		if( fileName == null || fileName.length() == 0 ){
			
			imageFileName = null;
			if( image != null )
				image.dispose();
			
			image = null;
			return;
		}

		// Same name as the cached image, so the image already loaded is reused without reading the
		// file again.
		if( fileName.equals(imageFileName) )
			return;
		
		try {
			String rootPath = "";
			if (editor instanceof VisualEditorFramePanel) {
				rootPath = ((VisualEditorFramePanel) editor).getRootPath();
			}
			// The path is resolved against the editor's root path, or is just a leading slash plus
			// the name when the editor is not a VisualEditorFramePanel.
			FileInputStream fi = new FileInputStream( rootPath+"/"+fileName );
			Image newImage;
			try {
				newImage = new Image(null,fi);
			}
			finally {
				// The stream is closed whether or not the image decodes.
				fi.close();
			}
			// The old image is disposed only after the new one has loaded, which frees its
			// resources.
			if( image != null )
				image.dispose();
			image = newImage;
			imageFileName = fileName;
		}
		catch (Exception e) {
			// The old picture is dropped, so the icon is drawn instead.
			if( image != null )
				image.dispose();
			image = null;
			imageFileName = null;
		}
	}
}
