/*
 * Shows an image element in the visual editor by loading the file named in its "src" attribute
 * from the project's WebContent folder. drawMe asks for the image on every paint, but loadImage
 * keeps the last Image and its path, and it disposes and reloads only when the resolved path
 * changes. A missing or empty src, or a file that does not exist, resolves to a placeholder path.
 * If nothing loads, the element's profile icon is drawn instead.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.VisualElementWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;

/**
 * 
 * JSP Image wrapper 
 * 
 * </p>
 */
public class JSPImageWrapper extends VisualComponentWrapper {

	private String imageFileName;
	private Image image;

	public JSPImageWrapper(){
	}
	
	public JSPImageWrapper( VisualElementWrapper pWrapper, XMLNode node, EditorProfile profile){
		super( pWrapper, node, profile );
	}
	
	/* (non-Javadoc)
	 * @see com.obmerex.ide.visualeditor.VisualElementWrapper#drawMe(org.eclipse.swt.graphics.GC)
	 */
	public void drawMe(GC gc) {
    	loadImage();
    	if ( image == null) {
    		Image iconImage = element.getImage( );
        	if (iconImage != null)
    	    	gc.drawImage(iconImage, x, y);
    	} else
    		gc.drawImage( image, x, y);
    	if ( isActivated)
    		super.paintActivateSymbol( gc);
	}
   
    private Image loadImage( ) {
    	String fileName = node.getAttrValue("src"); //$NON-NLS-1$
        String imageName;

        if (fileName != null && fileName.length() != 0) {
            String rootPath = ""; //$NON-NLS-1$
            if ( editor instanceof VisualJSPFramePanel)
                rootPath = ( ( VisualJSPFramePanel)editor).getRootPath();
            imageName = rootPath + "/WebContent/" + fileName; //$NON-NLS-1$
            File aFile = new File(imageName);
            if (!aFile.exists())
                imageName = "/images/notFoundImg.gif"; //$NON-NLS-1$
        }
        else { //not found image
            imageName = "/images/notFoundImg.gif"; //$NON-NLS-1$
        }

        // When the path matches the last one, the cached image is returned, which is null if that
        // earlier load failed.
        if ( imageFileName != null && imageName.equals( imageFileName)) {
            return image; //load succesfully
        }

        imageFileName = imageName;
        // The old image is disposed before it is replaced, since SWT images hold native resources.
        if ( image != null && !image.isDisposed())
            image.dispose();
        image = null;
				try {
					try {
						Class cls = elementClass;
						if (cls == null) {
							try {
								cls = Class.forName("com.obmerex.ide.editorprofile.Element"); //$NON-NLS-1$
							} catch (ClassNotFoundException ex) {
								throw new NoClassDefFoundError(ex.getMessage());
							}
							elementClass = cls;
						}
		        	// The path is tried first as a class resource, which is how the placeholder
		        	// path resolves. A null stream or a failed decode falls through to reading the
		        	// path as a file.
		        	InputStream in = cls.getResourceAsStream(imageFileName);
		          
		        	if ( in != null) {
		                ImageData source = new ImageData(in);
		                ImageData mask = source.getTransparencyMask();
		                image = new Image( null, source, mask);
		                in.close();
		            } 
		    } catch ( Exception ex) {}
	        if ( image != null)
	        		return image;
	        
			// Project files under WebContent load from the file system here, and any failure
			// returns null.
			FileInputStream fi = new FileInputStream(imageFileName);
	        image = new Image( null, fi);
	        fi.close();

	        return image;
        } catch ( Exception ex) {
        }
        return null;
    }

	/* (non-Javadoc)
	 * @see com.obmerex.ide.visualeditor.VisualElementWrapper#getBound(int)
	 */
	public Rectangle getBound(int refWidth) {
		// Until an image loads the element is sized 32 by 32. getBound does no loading, so it
		// reflects the last drawMe.
		int width = 32; 
		int height = 32;
		if ( image != null) {
			width = image.getBounds().width  ;
			height = image.getBounds().height;
		}
		return new Rectangle( 0,0, width, height);
	}
	/**
	 * Cache of the Element class used for resource lookup; it is set on the first load and shared
	 * by all instances.
	 */
	static Class elementClass;

}
