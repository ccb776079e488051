/*
 * Paints a property sheet for the current wrapper's element. Each editable attribute gets one row,
 * grideHeight pixels tall, with its name left of a draggable divider at leftWidth and its value to
 * the right. showWrapperProperties rebuilds the attribute-ID-to-PropertyEditor map, resizes and
 * repaints; paint also creates any missing editors. A click on a row, or
 * editNextProperty/editLastProperty, calls editProperty. That replaces the single live editing
 * control, a Combo, Button or Text over the row, each tied to a SelectProperty, CustomProperty or
 * TextProperty helper. Display rows count only editable attributes, and getAttrIndex maps a row
 * back to its position in the attribute vector.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Property sheet of a wrapper: attribute names on the left, values on the right.
 *
 * |属性|名称|值-----------------------------------------|
 * |-------------------------------------------------------|
 * |------------------------------------------------------|
 */
public class EditorBeanPropertyPanel extends Composite implements MouseListener,FocusListener,ControlListener,MouseMoveListener
{
	private Wrapper wrapper;
	/**
	 * X position of the name/value divider in pixels, moved by dragging it.
	 */
	int leftWidth=50;
	/**
	 * Row height in pixels; row n starts at y=n*grideHeight, and mouseUp divides by it to find the
	 * clicked row.
	 */
	int grideHeight=20;
	/**
	 * Width of the custom-editor button, which is placed against the right edge.
	 */
	int buttonWidth=20;
	private Control propertyEditorControl; //编辑的控件

	private SelectProperty selectProperty;
	private TextProperty textProperty;
	private CustomProperty customProperty;

	private int curIdx=-1; //当前选择的编辑属性在编辑器中的位置
	private String curAttrValue; //编辑以前的属性值
	private String curAttrName;  //编辑的属性名

	boolean isDrage=false;    //判断是否属性编辑器的长宽进行调整

	public Editor mainEditor;


	/**
	 * Attribute ID to PropertyEditor, cleared by showWrapperProperties and filled by
	 * createPropertyEditor, also on demand from paint.
	 */
	private Hashtable propertyEditors=new Hashtable();
	/**
	 * Choices offered for attributes whose type is "boolean".
	 */
	private Vector boolValueList=new Vector(10);

	public EditorBeanPropertyPanel(Composite parent, int style)
	{
		super(parent,style);
		boolValueList.addElement("true");
		boolValueList.addElement("false");
		addPaintListener(new PaintListener()
	    {
	        public void paintControl(PaintEvent event)
	        {
	        	paint(event);
	        }
	    });
	    // Listens to the parent so the panel follows its size.
	    this.getParent().addControlListener(this);
	    this.addMouseListener(this);
	    this.addMouseMoveListener(this);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
	 */
	public void controlResized(ControlEvent ce) {
		// The panel is the parent's size minus 5 px, unless the rows need more height, e.g. 12
		// attributes * 20 = 240 > 200-5 = 195 gives height 240 and width minus 20 instead of 5.
		// The height counts all attributes, editable or not.
		Point size=getParent().getSize();
		size.y=size.y-5;
		Vector attrs=null;
		if(wrapper!=null)
		{
			Element element=wrapper.getElement();
			if(element!=null) attrs=element.getAttributes();

			if(attrs!=null)
			{
				int height=wrapper.getElement().getAttributes().size()*grideHeight;
				if (height>size.y)
				{
					size.y=height;
					size.x=size.x-20;
				}
				else
					size.x=size.x-5;
			}
		}
		this.setSize(size);
		//重设当前描框的位置
		if (propertyEditorControl!=null)
		{
			// A Button sits buttonWidth wide at the right edge; other controls run from the
			// divider to the right edge; both are inset 1 px top and bottom within row curIdx.
			if (propertyEditorControl instanceof Button)
				propertyEditorControl.setBounds(this.getSize().x-buttonWidth,curIdx*grideHeight+1,buttonWidth,grideHeight-2);
			else
				propertyEditorControl.setBounds(leftWidth+2,curIdx*grideHeight+1,this.getSize().x-leftWidth,grideHeight-2);
		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.ControlEvent)
	 */
	public void controlMoved(ControlEvent ce) {
	}
	/**
	 * A wrapper with a null element draws nothing; with no wrapper only the grid lines are drawn.
	 */
	public void paint(PaintEvent event)
	{
		Vector attrs=null;
		if(wrapper!=null)
		{
			Element element=wrapper.getElement();
			if(element==null) return;
			attrs=element.getAttributes();
		}
		Point size=getSize();
		// Everything is drawn into an off-screen image that is copied onto the event GC in one
		// step at the end.
		Image image=new Image(Display.getDefault(),size.x,size.y);
		GC gc=new GC(image);

		size=getSize();
		int height=size.y-1;
		int width=getSize().x-1;


		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		int idx=0;
		for(int i=0;attrs!=null&&i<attrs.size();i++)
		{
			ElementAttribute attr=(ElementAttribute)attrs.elementAt(i);
			// Skipped attributes do not advance idx, so editable attributes occupy consecutive
			// rows.
			if(!attr.getEditable())continue;

			// Attributes that must be set are drawn in red, others in black.
			if(attr.getMustSet())
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
			else
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
			int y=idx*grideHeight;
			idx++;
			String attrName=attr.getAttrName();
			// Clipping keeps a long name from spilling past the divider, and the value from
			// spilling past the right edge.
			gc.setClipping(2,y,leftWidth,grideHeight);
			gc.drawString(attrName,5,y+2);

			gc.setClipping(leftWidth+2,y,width-leftWidth,grideHeight);
			PropertyEditor editor=(PropertyEditor)propertyEditors.get(attr.getAttrID());
			if (editor==null)
				editor=createPropertyEditor(attr);
			if (editor!=null&&editor.getAsText()!=null )
				gc.drawString(TextProperty.normalize(editor.getAsText()),leftWidth+5,y+2);
		}
		gc.setClipping(0,0,width,height);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// Horizontal lines every grideHeight pixels, e.g. height 99 gives lines at y = 0, 20, 40,
		// 60 and 80.
		for(int i=0;i<=height;i=i+grideHeight)
			gc.drawLine(0,i,width,i);
		gc.drawLine(leftWidth,0,leftWidth,height);

		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// A white line just right of the dark divider line.
		gc.drawLine(leftWidth+1,0,leftWidth+1,height);
		event.gc.drawImage(image,0,0);
		image.dispose();
		gc.dispose();
	}

	/**
	 * Shows the editable attributes of the given wrapper and repaints the panel.
	 */
	public void showWrapperProperties(Wrapper wrapper)
	{
		//记录上次编辑的中间要将其清除掉
		this.wrapper=wrapper;
		// The previous wrapper's editing control is removed and curIdx is set to -1, so no row is
		// current.
		if(propertyEditorControl!=null)
		{
			propertyEditorControl.dispose();
			propertyEditorControl=null;
		}

		curAttrValue=null;
		curAttrName=null;
		curIdx=-1;

		propertyEditors.clear();
		Vector attrs=null;
		if(wrapper!=null)
		{
			Element element=wrapper.getElement();
			if(element!=null) attrs=element.getAttributes();
		}
		// Resizes for the new attribute count before the editors are built and the panel redrawn.
		controlResized(null);

		if(attrs==null) {
			this.redraw();
			return;
		}
		for(int i=0;i<attrs.size();i++)
		{
			ElementAttribute attr=(ElementAttribute)attrs.elementAt(i);
			createPropertyEditor(attr);
		}

		this.redraw();
	}
	private PropertyEditor createPropertyEditor(ElementAttribute attr)
	{
		// Returns null for non-editable attributes. Otherwise the choice is, in order: a value
		// list, then a boolean type, then a named editor class, then PropertyEditorSuport. Each
		// editor is stored under the attribute ID and seeded from wrapper.getAttrValue, so the
		// wrapper must not be null.
		if(!attr.getEditable()) return null;
		PropertyEditor editor=null;
		if(attr.getValueList()!=null)
		{
			SelectPropertyEditor propEditor=new SelectPropertyEditor();
			propEditor.setValueList(attr.getValueList());
			propEditor.setValueMapList(attr.getValueMapList()); //通过Value映射成用户理解的文字
			//需要根据此变量判断是Tag还是Value

			propEditor.setAttrType(attr.getAttrType());

			propertyEditors.put(attr.getAttrID(),propEditor);
			propEditor.setValue(wrapper.getAttrValue(attr.getAttrID()));
			editor=propEditor;
		}
		else if (attr.getAttrType()!=null&&attr.getAttrType().equals("boolean"))
		{
			SelectPropertyEditor propEditor=new SelectPropertyEditor();
			propEditor.setValueList(boolValueList);
			propEditor.setAttrType(attr.getAttrType());

			propertyEditors.put(attr.getAttrID(),propEditor);
			propEditor.setValue(wrapper.getAttrValue(attr.getAttrID()));
			editor=propEditor;
		}
		else if(attr.getAttrEditorClass()!=null)
		{
			try
			{
				// Loaded by name through its no-argument constructor; any failure is printed and
				// the attribute falls back to PropertyEditorSuport.
				PropertyEditor propEditor=(PropertyEditor)Class.forName(attr.getAttrEditorClass()).newInstance();
				propertyEditors.put(attr.getAttrID(),propEditor);
				propEditor.setValue(wrapper.getAttrValue(attr.getAttrID()));
				// Only reflectively loaded editors are given the wrapper and the main editor.
				propEditor.setEditingWrapper(this.wrapper);
				propEditor.setEditor(this.mainEditor);
				editor=propEditor;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				PropertyEditorSuport propEditor=new PropertyEditorSuport();
				propertyEditors.put(attr.getAttrID(),propEditor);
				propEditor.setValue(wrapper.getAttrValue(attr.getAttrID()));
				editor=propEditor;
			}
		}
		else
		{
			PropertyEditorSuport propEditor=new PropertyEditorSuport();
			propertyEditors.put(attr.getAttrID(),propEditor);
			propEditor.setValue(wrapper.getAttrValue(attr.getAttrID()));
			editor=propEditor;
		}
		return editor;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDoubleClick(MouseEvent e) {
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDown(MouseEvent e) {
		// A drag starts only when the press is exactly on the divider's pixel column.
		if(e.x==leftWidth)
			isDrage=true;
	}
	public void mouseMove(MouseEvent e) {
		if(isDrage)
		{
			// While dragging, the divider follows the pointer and the live editing control is
			// re-laid to match.
			leftWidth=e.x;
			this.redraw();
			if(this.propertyEditorControl!=null)
				if(this.propertyEditorControl instanceof Button)
					propertyEditorControl.setBounds(this.getSize().x-buttonWidth,curIdx*grideHeight+1,buttonWidth,grideHeight-2);
				else
					propertyEditorControl.setBounds(leftWidth+2,curIdx*grideHeight+1,this.getSize().x-leftWidth,grideHeight-2);
				//在属性编辑器上存在描化才起作用
		}
		// The cursor changes only while the pointer is exactly on the divider.
		if(e.x==leftWidth)
		{
			this.setCursor(IDEConstance.getCursor(9));
		}
		else
			this.setCursor(IDEConstance.getCursor(0));
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseUp(MouseEvent e)
	{
		// Ends any drag, then opens the row under the pointer, e.g. y=47 with 20 px rows gives row
		// 2; clicking the current row does nothing.
		isDrage=false;
		setCursor(IDEConstance.getCursor(0));
		if(wrapper==null) return;
		if(this.wrapper.getElement().getAttributes()==null) return;
		//根据TOP位置，判断进入的编辑

		int idx=e.y/grideHeight;
		if(idx==curIdx) return;
		if(idx>=wrapper.getElement().getAttributes().size()) return;
		editProperty(idx);
	}
	public void dispose()
	{
		super.dispose();
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
	}
	//根据不同的属性编辑器类型新建不同的控件
	private Control createPropertyEditorControl(PropertyEditor editor,String attrName)
	{
		// Read-only Combo when the editor offers tags, Button when it is a custom editor, Text
		// otherwise. Each helper gets a back reference to this panel; the name passed in by
		// editProperty is the attribute ID.
		Control control;
		if(editor.getTags()!=null)
		{
			Combo combo=new Combo(this,SWT.BORDER|SWT.READ_ONLY);
			String[] tags=editor.getTags();
			for(int i=0;i<tags.length;i++)
				combo.add(tags[i]);
			if(editor.getAsText()!=null)
				combo.setText(editor.getAsText());
			selectProperty=new SelectProperty(wrapper,editor,combo,attrName);
			selectProperty.propertyPanel=this;
			control=combo;
		}
		else if(editor.isCustomEditor())
		{
			Button button=new Button(this,SWT.BORDER);
			button.setText(Messages.getString("EditorBeanPropertyPanel...._4")); //$NON-NLS-1$
			customProperty=new CustomProperty(wrapper,editor,button,attrName);
			customProperty.propertyPanel=this;
			control=button;
		}
		else
		{
			Text text=new Text(this,SWT.BORDER);
			if(editor.getAsText()!=null)
				text.setText(editor.getAsText());
			textProperty=new TextProperty(wrapper,editor,text,attrName);
			textProperty.propertyPanel=this;
			control=text;
		}
		return control;
	}
	/**
	 * idx 编辑索引
	 * 获得编辑索引在属性列表中的索引
	 */
	public int getAttrIndex(int idx)
	{
		//通过索引，在还未画图的时候就可以提前知道是哪一招！
		Vector attrs=this.wrapper.getElement().getAttributes();
		// Counts only editable attributes, e.g. [a editable, b not, c editable] with idx 1 skips b
		// and returns 2; -1 if there are fewer editable rows.
		int dstIdx=0;
		for(int i=0;i<attrs.size();i++)
		{
			ElementAttribute attr=(ElementAttribute)attrs.elementAt(i);
			if(!attr.getEditable()) continue;
			else
			{
				if(dstIdx==idx) return i;
				dstIdx++;
			}
		}
		return -1;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusGained(FocusEvent e)
	{
	}
	public void focusLost(FocusEvent e)
	{
	}
	/**
	 * 编辑下一个属性
	 */
	public void editNextProperty()
	{
		// The bound is the total attribute count, editable or not.
		int idx=curIdx+1;
		if(idx>=wrapper.getElement().getAttributes().size()) return;
		editProperty(idx);
	}
	/**
	 * 编辑上一个属性
	 */
	public void editLastProperty()
	{
		int idx=curIdx-1;
		if(idx<0) return;
		editProperty(idx);
	}
	private void editProperty(int idx)
	{
		//刚刚编辑起的Propetry
		curIdx=idx;

		// curIdx is already set and the old control removed, even if the row maps to no attribute
		// and the method returns early.
		if(propertyEditorControl!=null)
		{
			propertyEditorControl.dispose();
			propertyEditorControl=null;
		}

		//获得编辑索引，在属性列表中的索引
		int dstIdx=getAttrIndex(idx);
		if(dstIdx==-1) return;
		ElementAttribute attr=(ElementAttribute)this.wrapper.getElement().getAttributes().elementAt(dstIdx);
		PropertyEditor editor=(PropertyEditor)propertyEditors.get(attr.getAttrID());
		if(editor==null)
		{
			editor.setAsText(wrapper.getAttrValue(attr.getAttrID()));
		}
		// The new helper replaces the earlier one in its field.
		propertyEditorControl=createPropertyEditorControl(editor,attr.getAttrID());
		if(this.propertyEditorControl instanceof Button)
			propertyEditorControl.setBounds(this.getSize().x-buttonWidth,curIdx*grideHeight+1,buttonWidth,grideHeight-2);
		else
			propertyEditorControl.setBounds(leftWidth+2,curIdx*grideHeight+1,this.getSize().x-leftWidth,grideHeight-2);
		// The panel's focus handlers are empty, so this registration has no effect on state.
		propertyEditorControl.addFocusListener(this);
		propertyEditorControl.setFocus();
	}
}
