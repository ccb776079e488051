/*
 * Draws one button of the editor's tool panel by hand and reports clicks on it. The constructor
 * registers an EditorToolPanel parent as a listener, loads the shared folder icon once and
 * installs paint, mouse and hover listeners. A mouse release on an unselected item marks it
 * selected, repaints it and notifies each listener through fireEditorToolItemSelectedEvent. Paint
 * reads the isGroup, isSelected and isMouseIn flags, the icon and the text to choose a bevel and
 * where to draw. Group items keep a list of child items that start hidden and are disposed with
 * the group, while the panel decides where the children show.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.Element;

import java.io.InputStream;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * ##Editor tool item
 * ##编辑器的按钮
 */
public class EditorToolItem extends org.eclipse.swt.widgets.Composite {  
    /**
     * ##The active listener 
     * ##按钮激活事件的监听队列
     */
    Vector itemSelectedListeners;
    
    /**
     * ##Is selected 
     * ##是否选择
     */
    boolean isSelected = false;
    
    /**
     * ##Is tool group, the group will contain other tool
     * ##是否为工具组，工具组中显示工具按钮
     */
    boolean isGroup = false;
    
    /**
     * ##Is mouse in 
     * ##是否用鼠标进入属性
     */
    boolean isMouseIn = false;
    
    /**
     * ##Text
     * ##文本
     */
    String text;
    
    /**
     * ##The image
     * ##图标
     */
    private org.eclipse.swt.graphics.Image image;
    
    // Image loaded by setImageName and owned by this item
    private Image ownedImage = null;
    
    /**
     * ##The childs
     * ##子项
     */
    Vector items = null;
    
    /**
     * ##The element bound to this tool item
     * ##与此按钮相关的Element
     */
    protected Element element = null;
    
    /**
     * ##Folder image
     * ##文件夹图标
     */
    public static Image folderImage = null;
    
    // Cached class used to load image resources
    static Class itemClass;
    
    /**
     * ##Set the element of a given tool item
     * ##设置Element
     * ##@param element Element object
     */
    public void setElement(Element element) {
        this.element = element;
    }
    
    /**
     * ##Get the Element of the tool item
     * ##获得Element
     * ##@return Element object
     */
    public Element getElement() {
        return this.element;
    }
    
    /**
     * ##ToolItem's constructor
     * ##@param parent The parent tool panel
     * ##@param style SWT style
     */
    public EditorToolItem(Composite parent,int style) {
        super(parent,style);
        // Registering the panel here means every item created inside an EditorToolPanel, including
        // its arrow and child items, reports its clicks to that panel without further wiring.
        if (parent instanceof EditorToolPanel) {
            EditorToolPanel toolPanel = (EditorToolPanel)parent;
            this.addEditorToolItemSelectedListener(toolPanel);
        }
        // The folder icon is static and shared by all items, so only an item built while it is
        // still null loads it; a failed load leaves it null, and paint then draws groups without
        // it.
        if (folderImage==null) {
            try {
                // itemClass caches the class used to resolve classpath resources, so the
                // Class.forName lookup runs only until it has once succeeded.
                Class resourceClass = itemClass;
                if(resourceClass == null) {
                    try {
                        resourceClass = Class.forName("com.obmerex.ide.editor.EditorToolItem");
                    } 
                    catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    itemClass = resourceClass;
                }
                ImageData source = new ImageData(resourceClass.getResourceAsStream(
                    "/images/openFolder.gif")); //$NON-NLS-1$
                ImageData mask = source.getTransparencyMask();
                // A null device makes SWT use the current or default display; the transparency
                // mask keeps the gif's transparent pixels unpainted.
                folderImage = new Image(null, source, mask);
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.setupAdaptors();
    }
    
    /**
     * ##Set the text 
     * ##设置文本
     * ##@param text New text value
     */
    public void setText(String text) {
        this.text = text;
    }
    
    /**
     * ##Set the image 
     * ##设置图标
     * ##@param imageName The image name
     */
    public void setImageName(String imageName) {
        // Loads the icon from the classpath; a leading slash resolves the name from the classpath
        // root rather than from this class's package.
        try {
            Class resourceClass = itemClass;
            if(resourceClass == null) {
                try {
                    resourceClass = Class.forName("com.obmerex.ide.editor.EditorToolItem");
                } 
                catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                itemClass = resourceClass;
            }
            InputStream stream = resourceClass.getResourceAsStream(imageName);
            ImageData source;
            try {
                // The stream is closed in finally even when decoding fails; a missing resource
                // gives a null stream, decoding it fails, and the outer catch prints the error,
                // leaving the current image unchanged.
                source = new ImageData(stream);
            }
            finally {
                if (stream != null) {
                    stream.close();
                }
            }
            ImageData mask = source.getTransparencyMask();
            // The new image is assigned before the previous owned one is disposed, so image never
            // points at a disposed image; only images created here are tracked in ownedImage and
            // released in dispose.
            Image oldImage = ownedImage;
            image = new Image(null, source, mask);
            ownedImage = image;
            if (oldImage != null) {
                oldImage.dispose();
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * ##Set the image
     * ##设置图标
     * ##@param image Image object
     */
    public void setImage(Image image) {
        // The given image is drawn but not recorded in ownedImage, so this item never disposes it
        // and the caller keeps ownership.
        this.image = image;
    }
    
    /**
     * ##Add a group item
     * ##添加子项，设置工具组标志
     * ##@param item Item
     */
    public void addItem(EditorToolItem item) {
        // Adding any child turns this item into a group, which changes how it paints and how the
        // panel handles its clicks.
        this.isGroup = true;
        if (items==null) {
            items = new Vector(10);
        }
        items.addElement(item);
        // Children start hidden; the panel's layout shows them only while this group is the
        // current one.
        item.setVisible(false);
    }
    
    /**
     * ##Get childs
     * ##获得子项
     */
    public Vector getChilds() {
        // Returns null until the first addItem call.
        return this.items;
    }
    
    /**
     * ##Is the tool selected
     * ##是否处于激活选择的状态
     * ##@return boolean isSelected
     */
    public boolean getIsSelected() {
        return this.isSelected;
    }
    
    /**
     * ##Set the selected statement
     * ##设置选择状态
     * ##@param value Select statement
     */
    public void setIsSelected(boolean value) {
        // Does not repaint; callers that need the change shown call redraw, as the panel does for
        // the previous tool.
        this.isSelected = value;
    }
    
    /**
     * ##Is tool group
     * ##是否是工具组
     * ##@return boolean isGroup
     */
    public boolean getIsGroup() {
        return this.isGroup;
    }
    
    /**
     * ##Create Listeners
     * ##建立事件监听
     */
    private void setupAdaptors() {
        this.addPaintListener(new org.eclipse.swt.events.PaintListener() {
            public void paintControl(PaintEvent event) {
                GC gc = event.gc;
                // One is subtracted so the far edge lines land on the last pixel inside the
                // control; for a 100 by 20 item, width is 99 and height 19.
                Point size = getSize();
                int height = size.y - 1;
                int width = getSize().x - 1;
                //==============================================================
                // For tool group
                //==============================================================
                if (isGroup) {
                    // Groups get a raised bevel: white on top and left, dark gray on right and
                    // bottom.
                    gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
                    gc.drawLine(0,0,width,0);
                    gc.drawLine(0,0,0,height);
                    gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
                    gc.drawLine(width,0,width,height);
                    gc.drawLine(0,height,width,height);
                    
                    if (image != null) {
                        // Centers an icon taken as 25 pixels wide inside the bevel; with width 99
                        // the icon lands at x = (99 - 2 - 25) / 2 = 36.
                        int x =(width-2-25)/2;
                        gc.drawImage(image,x,2);
                    } 
                    else if (folderImage!=null) {
                        gc.drawImage(folderImage,2,2);
                    }
                } 
                else // 工具按钮
                {
                	//==========================================================
                    // For selected tool
                	//==========================================================
                    if (isSelected) {
                        // A selected tool gets the sunken bevel, dark gray on top and left and
                        // white on right and bottom, inset by one pixel; selection takes priority
                        // over hover.
                        gc.setForeground(getDisplay().getSystemColor(
                                SWT.COLOR_DARK_GRAY));
                        gc.drawLine(1,1,width - 2,1);
                        gc.drawLine(1,1,1,height);
                        gc.setForeground(getDisplay().getSystemColor(
                                SWT.COLOR_WHITE));
                        gc.drawLine(width-2,1,width-2,height);
                        gc.drawLine(1,height,width-2,height);
                    } 
                    //======================================================
                    // 设置鼠标进入的效果
                    //======================================================
                    else if (isMouseIn) {
                        // Hover uses the reverse, raised colors, so pointing at an unselected tool
                        // lifts it.
                        gc.setForeground(getDisplay().getSystemColor(
                                SWT.COLOR_WHITE));
                        gc.drawLine(1,1,width - 2,1);
                        gc.drawLine(1,1,1,height);
                        gc.setForeground(getDisplay().getSystemColor(
                                SWT.COLOR_DARK_GRAY));
                        gc.drawLine(width - 2,1,width - 2,height);
                        gc.drawLine(1,height,width-2,height);
                    }
                    
                    // An explicit image wins over the element's image; with text the icon sits at
                    // x = 2 to leave room for the label at x = 25, and without text it is centered
                    // as for groups.
                    if (image!=null) {
                        int x = 2;
                        if (text==null) {
                            x = (width-2-25)/2;
                        }
                        gc.drawImage(image,x,2);
                    }
                    else if (element!=null&&element.getImage()!=null) {
                        int x = 2;
                        if (text==null) {
                            x = (width-2-25)/2;
                        }
                        gc.drawImage(element.getImage(),x,2);
                    }
                }
                //======================================================================
                // 写入文字
                //======================================================================
                gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                // Text is drawn for every kind of item at the fixed position x = 25, y = 5, to the
                // right of the icon column.
                if (text!=null) {
                    gc.drawText(text,25,5);
                }
            }
        });
        
        //====================================================================
        // 当鼠标移动时
        //====================================================================
        this.addMouseMoveListener(new MouseMoveListener() {
            // Does nothing; hover state comes from the mouse-track listener below.
            public void mouseMove(MouseEvent e) {
            }
        });
        
        //====================================================================
        // 鼠标按下
        //====================================================================
        this.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
            }
            public void mouseUp(MouseEvent e) {
                // Releasing the mouse over an already selected item does nothing, so listeners
                // fire once per selection; the item takes clicks again only after something clears
                // isSelected, as the panel does for the previous tool and for the scroll arrows.
                if (isSelected) {
                    return;
                }
                // Selection is set and drawn before listeners run, so a listener that clears it
                // again, as the panel does for scroll arrows, has the last word.
                isSelected = true;
                redraw();
                fireEditorToolItemSelectedEvent();
            }
        });
        
        //========================================================================
        // 鼠标进入
        //========================================================================
        this.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                // Hover only changes the paint of unselected non-group items, but every enter and
                // exit repaints.
                isMouseIn = true;
                redraw();
            }
            public void mouseExit(MouseEvent e) {
                isMouseIn = false;
                redraw();
            }
        });
    }
    
    /**
     * ##Add a selected listener
     * ##添加激活事件监听
     * ##@param listener The listener
     */
    public void addEditorToolItemSelectedListener(EditorToolItemSelectedListener listener) {
        // The list is created on first use; a listener added twice is notified twice.
        if (itemSelectedListeners==null) {
            itemSelectedListeners = new Vector(5);  
        }
        itemSelectedListeners.addElement(listener);
    }
    
    /**
     * ##Fire the selected event
     * ##触发激活事件
     */
    final void fireEditorToolItemSelectedEvent() {
        if (itemSelectedListeners==null) {
            return;
        }
    	// Listeners are called in the order they were added, on the calling thread, with this item
    	// as the argument.
    	for(int i=0; i < itemSelectedListeners.size(); i++) {
            EditorToolItemSelectedListener listener = (EditorToolItemSelectedListener)itemSelectedListeners.elementAt(i);
            listener.EditorToolItemSelected(this);
      	}
    }
    
    /**
     * ##Get folder image
     * ##获得打开文件夹的图片
     * ##@return image The folder image
     */
    public static Image getFolderImage() {
        // Same lazy, shared load as in the constructor, so callers can get the icon even before
        // any item exists; it returns null if loading fails.
        if (folderImage==null) {
            try {
                Class resourceClass = itemClass;
                if(resourceClass == null) {
                    try {
                        resourceClass = Class.forName("com.obmerex.ide.editor.EditorToolItem");
                    } 
                    catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    itemClass = resourceClass;
                }
                ImageData source = new ImageData(resourceClass.getResourceAsStream(
                    "/images/openFolder.gif")); //$NON-NLS-1$
                ImageData mask = source.getTransparencyMask();
                folderImage = new Image(null, source, mask);
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return folderImage;
    }
    
    /**
     * ##Dispose the object
     * ##删除此组件
     */
    public void dispose() {
        // Releases only the image this item created in setImageName, not one passed to setImage
        // and not the shared folder image.
        super.dispose();
        if (ownedImage != null) {
            ownedImage.dispose();
            ownedImage = null;
        }
        if (items==null) {
            return;
        }
        // Each child in the group list is hidden and disposed with its group, so disposing a group
        // removes its tool items too.
        for (int i=0;i<items.size();i++) {
            EditorToolItem item = (EditorToolItem)items.elementAt(i);
            item.setVisible(false);
            item.dispose();
        }
    }
    
    /**
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
