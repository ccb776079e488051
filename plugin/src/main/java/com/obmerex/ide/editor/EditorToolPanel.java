/*
 * Builds and arranges the editor's vertical tool palette from an EditorProfile and turns item
 * clicks into editor actions. setEditorProfile creates a selector item, two scroll arrow items and
 * one group item per shown catalog with a child per element; because each item is created inside
 * this panel, its clicks come back through EditorToolItemSelected. That callback scrolls the open
 * group, switches which group is open, or makes a tool current and asks the editor to insert its
 * element. layout(boolean) stacks the top-level items, expands only the current group, adds arrows
 * when its children do not fit and pins later items to the bottom; every resize goes through it.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementCatalog;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * ##This panel contains all tool items for designing a target WFC bean profile. 该面板包含所有能编辑的工具。Panel包含Item，Item可以是元素或者是组件。
 * ##点击Panel中的元素，选择激活元素，如果是Item组，则展开组成员
 */
public class EditorToolPanel extends org.eclipse.swt.widgets.Composite implements EditorToolItemSelectedListener, KeyListener {
  /**
   * ##Items
   * ##工具条
   */
  private Vector items;
  
  /**
   * ##Height of each tool item
   * ##每个工具条的高度
   */
  private int toolHeight = 20;
  
  /**
   * ##Current tool item
   * ##当前的工具按钮
   */
  private EditorToolItem curItem;
  
  /**
   * ##Current group
   * ##当前的组
   */
  private EditorToolItem curGroup;
  
  /**
   * ##The editor
   * ##编辑器
   */
  private Editor editor;
  
  /**
   * ##Select item
   * ##选择按钮
   */
  private EditorToolItem selectItem;
  
  /**
   * ##Move up selected tool
   * ##上卷选择工具的选择按钮
   */
  private EditorToolItem moveUpItem;
  
  /**
   * ##Move down selected tool
   * ##下卷选择工具的选择按钮
   */
  private EditorToolItem moveDownItem;
  
  // Index of the first visible child in the current group
  private int curBegin=0;
  
  /**
   * ##Constructor
   * ##@param parent The parent component
   * ##@param style SWT sytle
   */
  public EditorToolPanel(Composite parent,int style) {
    super(parent, style);
    // Any resize re-runs layout, so the open group's visible children and arrows follow the panel
    // height.
    this.addControlListener(new ControlListener() {
      public void controlResized(ControlEvent event) {
        layout(true);
      }
      public void controlMoved(ControlEvent event) {
      }
    });
    
    this.addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent event) {
        GC gc = event.gc;
        int offset = 0;
        Point size = getSize();
        int height = size.y - 1;
        int width = getSize().x - 1;
        // The colors are created and disposed within each paint call, giving the panel a sunken
        // border: dark gray on top and left, white on right and bottom.
        Color white = new Color(Display.getDefault(),255,255,255);
        Color darkGray = new Color(Display.getDefault(),128,128,128);
        
        gc.setForeground(darkGray);
        gc.drawLine(0, 0, width, 0);
        gc.drawLine(0, 0, 0, height);
        gc.setForeground(white);
        gc.drawLine(width, 0, width, height);
        gc.drawLine(0, height, width, height);
        white.dispose();
        darkGray.dispose();
      }
    });
  }
  
  /**
   * ##Dispose the object
   * ##删除此组件
   */
  public void dispose() {
    super.dispose();
  }
  
  /**
   * @see org.eclipse.swt.widgets.Widget#checkSubclass()
   */
  protected void checkSubclass() {
    // Disable the check that prevents subclassing of SWT components
  }
  
  /**
   * ##Set the editor of this panel
   * ##设立编辑器
   * ##@param editor The editor
   */
  public void setEditor(Editor editor) {
    this.editor = editor;
  }
  
  /**
   * ##Add a item
   * ##添加一个工具条
   * ##@param item
   */
  public void addItem(EditorToolItem item) {
    // Only top-level items go in this list; the scroll arrows and group children are placed by
    // layout without being in it.
    if (items==null) {
      items = new Vector(20);
    }
    items.addElement(item);
  }
  
  /**
   * ##On the tool item active
   * ##工具箱激活时的回调函数
   * ##@param item active item
   */
  public void EditorToolItemSelected(EditorToolItem item) {
    // Arrow clicks only shift curBegin, the index of the first visible child of the open group,
    // and relayout; clearing isSelected lets the arrow take the next click, since an item ignores
    // clicks while selected.
    if (item==this.moveDownItem) {
      //==========================================================
      // 当下卷工具时
      //==========================================================
      curBegin++;
      this.layout(true);
      item.isSelected = false;
      
      return;
    }
    else if (item==this.moveUpItem) {
      //==========================================================
      // 当上卷工具时
      //==========================================================
      curBegin--;
      this.layout(true);
      item.isSelected = false;
      return;
    }
    // Opening a group closes the previous one: its flag is cleared and its children hidden, then
    // layout shows the new group's children.
    if (item.getIsGroup()) {
      if (curGroup!=null) {
        curGroup.setIsSelected(false);
        
        //==================================================
        // Close all childs
        //==================================================
        Vector childs = curGroup.getChilds();
        if (childs!=null) {
          for (int i=0;i<childs.size();i++) {
            EditorToolItem item1 =(EditorToolItem)childs.elementAt(i);
            item1.setVisible(false);
          }
        }
      }
      curGroup = item;
      this.layout();
    }
    else {
        try {
            // The previous tool is deselected and repainted so only one tool shows the sunken
            // look; the new tool's element goes to the editor, and any exception is printed
            // without undoing the selection change.
            if (curItem!=null) {
              curItem.setIsSelected(false);
              curItem.redraw();
            }
            curItem = item;
            if (editor!=null) {
              editor.doInsert(item.getElement());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
  }
  
  /**
   * Size and bounds changes relayout at once rather than waiting for a resize event.
   */
  public void setSize(int x,int y) {
    super.setSize(x,y);
    this.layout(true);
  }
  
  public void setSize(Point point) {
    this.setSize(point.x,point.y);
  }
  
  public void setBounds(int x,int y,int w,int h) {
    super.setBounds(x,y,w,h);
    this.layout(true);
  }
  
  public void setBounds(Rectangle rec) {
    super.setBounds(rec);
    this.layout(true);
  }
  
  /**
   * ##Layout all items in the tool panel
   */
  public void layout(boolean changed) {
    if (items==null) {
      return;
    }
    
    int idx = 0;
    
    Point size = this.getSize();
    // maxItems counts the rows left for the open group's children after every top-level item takes
    // one row; for a panel 300 high with 5 items, (300 - 2 - 5 * 20) / 20 = 9 rows.
    int maxItems = (size.y - 2 - toolHeight*items.size()) / toolHeight;
    // Rows start 2 pixels down, inside the border, and each item is inset one pixel on each side.
    int offset = 2;
    for (int i=0;i<items.size();i++) {
      EditorToolItem item = (EditorToolItem)items.elementAt(i);
      item.setBounds(1,offset + idx*toolHeight,size.x-2,toolHeight);
      idx++;
      if (item==this.curGroup) {
        Vector childs = item.getChilds();
        // If every child fits, scrolling is reset so the group shows from its first child.
        if (childs.size() <= maxItems) {
          curBegin = 0;
        }
        int count = 0;
        // When scrolled, the up arrow takes the row right under the group header.
        if (curBegin>0) {
          moveUpItem.setBounds(1,offset + idx*toolHeight,size.x-2,toolHeight);
          idx++;
          moveUpItem.setVisible(true);
        }
        else {
          moveUpItem.setVisible(false);
        }
        int j = 0;
        // All children are hidden first so those above curBegin or cut off below stay hidden.
        for (j=0;j<childs.size();j++) {
          EditorToolItem aItem = (EditorToolItem)childs.elementAt(j);
          aItem.setVisible(false);
        }
        for (j= curBegin;j<childs.size();j++) {
          EditorToolItem aItem = (EditorToolItem)childs.elementAt(j);
          aItem.setBounds(1,offset + idx*toolHeight,size.x-2,toolHeight);
          aItem.setVisible(true);
          idx++;
          count++;
          // When scrolled, the up arrow uses one row, and the down arrow takes another row when
          // more children remain below. From the top, one row is kept for the down arrow if not
          // all children fit.
          if (curBegin>0&&count==(maxItems-2)&&childs.size()-curBegin>maxItems-1) {
            break;
          }
          else if (curBegin==0&&count>(maxItems-2)&&childs.size()>maxItems) {
            break;
          }
        }
        // j stops short of the end only after a break, so the down arrow appears exactly when
        // children remain below.
        if (j< childs.size()) {
          idx = 0;
          // The top-level items after the group are pinned to the bottom; with height 300, five
          // items and the group at index 1, the last three sit at 240, 260 and 280, and the down
          // arrow at 220 just above them.
          offset = size.y - (items.size()-i-1)*toolHeight;
          this.moveDownItem.setBounds(1,offset-toolHeight,size.x-2,toolHeight);
          moveDownItem.setVisible(true);
        }
        else {
          moveDownItem.setVisible(false);
        }
        // The same bottom offset is set when no arrow is needed, so the following items stay
        // attached to the bottom edge.
        idx = 0;
        offset = size.y - (items.size()-i-1)*toolHeight;
      }
    }
  }
  
  /**
   * ##生成工具条
   * ##@param profile
   */
  public void setEditorProfile(EditorProfile profile) {
    // Rebuilding disposes every previous top-level item, which also disposes each group's
    // children, then the arrows, and clears all selection and scroll state.
    Vector catalogs = profile.getCagalogs();
    if (items!=null) {
      for (int i=0;i<items.size();i++) {
        EditorToolItem item = (EditorToolItem)items.elementAt(i);
        item.dispose();
      }
      if (moveUpItem!=null) {
        moveUpItem.dispose();
      }
      if (moveDownItem!=null) {
        moveDownItem.dispose();
      }
      items = new Vector();
      curItem = null;
      curGroup = null;
      selectItem = null;
      curBegin =0;
    }
    // The selector comes first and stays at the top; reset selects it again.
    EditorToolItem item = new EditorToolItem(this,SWT.NULL);
    item.setText(Messages.getString("EditorToolPanel.Selector_1")); //$NON-NLS-1$
    item.setImageName("/images/select.gif"); //$NON-NLS-1$
    selectItem = item;
    
    this.addItem(item);
    // The arrows are created here but not added to items, so only layout places them, and only
    // inside an open group.
    moveUpItem = new EditorToolItem(this,SWT.NULL);
    moveUpItem.setImageName("/images/moveUp.gif"); //$NON-NLS-1$
    moveUpItem.isGroup = false;
    
    moveDownItem = new EditorToolItem(this,SWT.NULL);
    moveDownItem.setImageName("/images/moveDown.gif"); //$NON-NLS-1$
    moveDownItem.isGroup = false;
    
    for (int i=0;i<catalogs.size();i++) {
      ElementCatalog catalog = (ElementCatalog)catalogs.elementAt(i);
      if (catalog.getShowInToolPanel()) {
        // Only catalogs marked for the tool panel get a group; each element becomes a hidden child
        // created with this panel as its parent.
        EditorToolItem toolItem = new EditorToolItem(this,SWT.NULL);
        toolItem.setText(catalog.getLabel());
        this.addItem(toolItem);
        toolItem.isGroup = true;
        Vector elements = catalog.getElements();
        for (int j=0;j<elements.size();j++) {
          Element element = (Element)elements.elementAt(j);
          EditorToolItem toolItem1 = new EditorToolItem(this,SWT.NULL);
          toolItem1.setElement(element);
          // Child tools forward key presses here so Escape can cancel the editor's current action.
          toolItem1.addKeyListener(this);
          toolItem.addItem(toolItem1);
          toolItem1.setText(element.getLabel());
          String toolTip = element.getDocument();
          if (toolTip!=null) {
            toolItem1.setToolTipText(toolTip);
          }
        }
      }
    }
    // Setting the current size again runs layout once all items exist.
    this.setSize(this.getSize());
  }

  public void keyPressed(KeyEvent event) {
      // Requires setEditor to have been called before a key reaches a tool.
      if (event.keyCode==SWT.ESC) {
          this.editor.cancelCurrentAction();
      }
  }

  public void keyReleased(KeyEvent e) {
      
  }
  
  public void reset() {
    // Goes through the normal click path with the selector item, making it the current tool and
    // passing its null element to the editor; the selector's isSelected flag is not set here.
    this.EditorToolItemSelected(this.selectItem);
  }
}
