/*
 * Shows the attributes of a wrapper's element as a painted two-column grid of names and values,
 * and lets the user edit them. showWrapperProperties resets the panel, builds one PropertyEditor
 * per editable attribute in propertyEditors, and calls updatePropertyPanel, which fills
 * curProperties with the rows that are editable and whose enable formula holds. A click on a row
 * puts a Combo, a Text, or a Text plus button over that row, positioned from curIdx, leftWidth and
 * grideHeight. Enable and must-input formulas are evaluated with this panel as the variable
 * source, and dropping text on a row writes it into the wrapper.
 */
package com.obmerex.ide.editor;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.util.formula.CFormula;
import com.obmerex.util.formula.FormulaValue;
import com.obmerex.util.formula.LexicalAnalyser;
import com.obmerex.util.formula.VariableController;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class EditorBeanPropertyPanel extends Composite implements MouseListener,FocusListener,ControlListener,MouseMoveListener,VariableController{
	/**
	 * Source of the element and attribute values; null until showWrapperProperties is given one.
	 */
	Wrapper wrapper ;
	/**
	 * Pixel x of the divider between the name and value columns; dragging it with the mouse
	 * changes it.
	 */
	int leftWidth = 50 ;
	int grideHeight = 20 ;
	int buttonWidth = 20 ;
	private Control propertyEditorControl ;
	private Control secondpropertyEditorControl;          //自定义编辑器按钮旁边的文本控件
	private SelectProperty selectProperty ;
	private TextProperty textProperty ;
	private CustomProperty customProperty;
	/**
	 * Row index, within curProperties, of the row whose overlay editor is open; -1 when none is
	 * open.
	 */
	private int curIdx = -1 ;
	/**
	 * Row last hovered, as recorded by setHelpMsg.
	 */
	private int moveIdx = -1;
	private String curAttrValue ;
	private String curAttrName ;
	boolean isDrage = false ;
	public Editor mainEditor ;
	
	/**
	 * PropertyEditor per attribute, keyed by attribute ID; cleared on each showWrapperProperties.
	 */
	Hashtable propertyEditors = new Hashtable();
	private Vector boolValueList = new Vector(10);
	/**
	 * Visible rows in display order; row i is drawn at y = i*grideHeight.
	 */
	Vector curProperties = new Vector();
	
	public EditorBeanPropertyPanel (Composite parent,int style){
		super(parent,style);
		boolValueList.addElement("true");
		boolValueList.addElement("false");
		addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent event){
				paint(event);
			}
		});
		parent.addControlListener(this);
		addMouseListener(this);

		addMouseMoveListener(this);
		creatDictDropTarget();
	}
	
	/**
	 * 控件尺寸大小改变时候的 处理. 重新设置控件的 大小
	 */
	public void controlResized(ControlEvent ce) {
		// The panel takes the parent's size minus 5 pixels of height. If all attributes of the
		// element need more height, it grows to that height and leaves 20 pixels at the right
		// instead of 5. For example, 30 attributes need 600 pixels; with a 405-pixel parent (400
		// after the subtraction), the height becomes 600. The count uses every attribute, not just
		// curProperties.
		Point size = getParent().getSize();
		size.y -= 5 ;
		Vector attrs = null;
		if (wrapper != null){
			Element element = wrapper.getElement();
			if (element != null)
				attrs = element.getAttributes();
			if (attrs!=null){
				int height = wrapper.getElement().getAttributes().size()*grideHeight ;
				if (height > size.y){
					size.y = height ;
					size.x -= 20 ; 
				}else size.x -= 5 ;
			}
		}
		setSize(size);
		if (propertyEditorControl != null){
			// A Button sits at the right edge of the edited row; other controls fill the value
			// column from leftWidth+2.
			if (	 propertyEditorControl instanceof Button) propertyEditorControl.setBounds(getSize().x -buttonWidth , curIdx*grideHeight+1 ,buttonWidth, grideHeight -2 );
    		else propertyEditorControl.setBounds(leftWidth+2, curIdx*grideHeight+1, getSize().x - leftWidth ,grideHeight -2);
		}
	}
	public void controlMoved(ControlEvent ce) {
	}
	/**
	 * 显示图片
	 * 
	 * */
	public void paint(PaintEvent event){
		Vector attrs = null;
		if (wrapper != null){
			Element element = wrapper.getElement();
			if (element == null) return;
			attrs = element.getAttributes();
		}
		// Draws into an off-screen image first, then copies it in one step to the event's GC.
		Point size = getSize();
		Image image = new Image(Display.getDefault(), size.x, size.y);
		GC gc = new GC(image);
		size = getSize();
		int height = size.y - 1 ;
		int width = getSize().x - 1;
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		int idx = 0;
		for (int i = 0; i<curProperties.size();i++){
			ElementAttribute attr = (ElementAttribute ) curProperties.elementAt(i);
			// A row's name is red when the attribute is flagged must-set or its must-input formula
			// evaluates true; otherwise it is black.
			if (attr.getMustSet()){
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
			}else gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
			if (getMustSet(attr))  gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
			int y = idx*grideHeight ;
 			idx++;
			String attrName = attr.getAttrName();
			//属性名
			gc.setClipping(2,y,leftWidth,grideHeight);
			gc.drawString(attrName,5,y+2);
			//属性值
			gc.setClipping(leftWidth+2,y,width-leftWidth,grideHeight);
			PropertyEditor editor = (PropertyEditor)propertyEditors.get(attr.getAttrID());
			// Editors are made lazily here for attributes that have none yet.
			if (editor == null) editor = createPropertyEditor(attr) ;
			if (editor!=null&&editor.getAsText()!=null) gc.drawString(TextProperty.normalize(editor.getAsText()),leftWidth+5,y+2);
			
			try{
			// Updates the custom-editor Text when its vertical span contains this row's text
			// baseline. For example, with curIdx 2 the Text spans y 41 to 59, which holds 42 from
			// row 2.
			if(secondpropertyEditorControl!=null&&secondpropertyEditorControl.getBounds().y<y+2&&y+2<secondpropertyEditorControl.getBounds().y+secondpropertyEditorControl.getBounds().height){
				((Text)secondpropertyEditorControl).setText(editor.getAsText());
			}
			}catch(Exception e){
				
			}
		}
		gc.setClipping(0,0,width,height);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// Horizontal grid lines every grideHeight pixels, then the divider with a white line
		// beside it.
		for (int i = 0;i<=height; i+=grideHeight) gc.drawLine(0,i, width,i);
		gc.drawLine(leftWidth, 0, leftWidth, height);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.drawLine(leftWidth+1, 0, leftWidth+1, height);
		event.gc.drawImage(image, 0, 0);
		image.dispose();
		gc.dispose();
	}
	
	/**
	 * 给定 一个 wrapper 对象，显示属性信息 item。
	 * */
	public void showWrapperProperties(Wrapper wrapper){
		this.wrapper = wrapper ;
		// Overlay controls of the previous wrapper are disposed before the state is reset, so no
		// editor of the old wrapper stays on screen.
		if (propertyEditorControl != null){
			propertyEditorControl.dispose();
			propertyEditorControl = null ;
		}
		try{
			if(secondpropertyEditorControl!=null){
				secondpropertyEditorControl.dispose();
				secondpropertyEditorControl = null;
			}
		}catch(Exception e){}
		curAttrValue = null ;
		curAttrName = null ;
		curIdx = -1 ;
		propertyEditors.clear();
		Vector attrs = null;
		if (wrapper != null){
			Element element = wrapper.getElement();
			if (element != null)
				attrs = element.getAttributes();
		}
		// Called before the rows are built, so the size follows the new element's attribute count.
		controlResized(null);//判断 是否出现 平移 
		// With no attributes, the rows are still rebuilt so that the old rows are cleared.
		if (attrs == null){ updatePropertyPanel();redraw(); return;}
		for (int i = 0; i< attrs.size(); i++){
			ElementAttribute attr = (ElementAttribute)attrs.elementAt(i);
			createPropertyEditor(attr);
		}
		updatePropertyPanel();
	}

	
	/**
	 * Picks an editor kind in this order: a value list gives a select editor; type "boolean" gives
	 * a select editor over "true" and "false"; an editor class name gives a reflectively made
	 * instance; otherwise a PropertyEditorSuport. If the class cannot be made,
	 * PropertyEditorSuport is used instead. Each editor is registered under the attribute ID and
	 * then loaded with the wrapper's current value. Non-editable attributes get no editor and
	 * null. This method needs wrapper to be set.
	 */
	final PropertyEditor createPropertyEditor(ElementAttribute attr){
		    if (!attr.getEditable()) return null;
			PropertyEditor editor = null ;
			if (attr.getValueList()!=null){
				SelectPropertyEditor propEditor = new SelectPropertyEditor();
				propEditor.setValueList(attr.getValueList());
				propEditor.setValueMapList(attr.getValueMapList());
				propEditor.setAttrType(attr.getAttrType());
				propertyEditors.put(attr.getAttrID(),propEditor);
				propEditor.setValue(wrapper.getAttrValue(attr.getAttrID()));
				editor = propEditor ; 
			}
			else if (attr.getAttrType()!=null&&attr.getAttrType().equals("boolean")){//选择的是　boolean 的属性值　
				SelectPropertyEditor propEditor = new SelectPropertyEditor();
				propEditor.setValueList(boolValueList);	
				propEditor.setAttrType(attr.getAttrType());
				propertyEditors.put(attr.getAttrID(),propEditor);
				propEditor.setValue(wrapper.getAttrValue(attr.getAttrID()));
				editor = propEditor ; 
			}else if (attr.getAttrEditorClass() != null){
				try{
				PropertyEditor propEditor = (PropertyEditor)Class.forName(attr.getAttrEditorClass()).newInstance();
				propertyEditors.put(attr.getAttrID(),propEditor);
				propEditor.setValue(wrapper.getAttrValue(attr.getAttrID()));
				// Only reflectively made editors receive the wrapper and the main editor.
				propEditor.setEditingWrapper(wrapper);
				propEditor.setEditor(mainEditor);
				editor = propEditor ;
				}catch(Exception e){
					e.printStackTrace();
					PropertyEditorSuport propEditor	= new PropertyEditorSuport();
					propertyEditors.put(attr.getAttrID(),propEditor);
					propEditor.setValue(wrapper.getAttrValue(attr.getAttrID()));
					editor = propEditor ;
				}
			}else{
				PropertyEditorSuport propEditor	= new PropertyEditorSuport();
				propertyEditors.put(attr.getAttrID(),propEditor);
				propEditor.setValue(wrapper.getAttrValue(attr.getAttrID()));
				editor = propEditor ;
			}
			return editor ;
	}
	
	
	public void mouseDoubleClick(MouseEvent e){
		
	}	
	public void mouseDown(MouseEvent e){
		// A drag starts only when the press lands exactly on the divider's pixel column.
		if (e.x == leftWidth) isDrage = true;
	}
	public void mouseMove(MouseEvent e){
		if (isDrage){
			leftWidth = e.x ;
			redraw();
			// While dragging, the overlay controls are moved so they keep to the new column width.
			if (secondpropertyEditorControl != null) secondpropertyEditorControl.setBounds(leftWidth+2, curIdx*grideHeight+1, getSize().x - leftWidth-buttonWidth ,grideHeight -2);
			if (propertyEditorControl != null){
		    		if (	 propertyEditorControl instanceof Button) propertyEditorControl.setBounds(getSize().x -buttonWidth , curIdx*grideHeight+1 ,buttonWidth, grideHeight -2 );
		    		else propertyEditorControl.setBounds(leftWidth+2, curIdx*grideHeight+1, getSize().x - leftWidth ,grideHeight -2);
			}
		}
		if (e.x == leftWidth) setCursor(IDEConstance.getCursor(SWT.CURSOR_SIZEWE)); else setCursor(IDEConstance.getCursor(SWT.CURSOR_ARROW));
		// Row under the pointer, for example y=47 gives 47/20 = row 2; rows past the last visible
		// one get no tooltip.
		int idx = e.y /grideHeight ;
		if (idx >= curProperties.size()) return ;
		setHelpMsg(idx);
	}
	public void mouseUp(MouseEvent e){
		isDrage = false ;
		setCursor(IDEConstance.getCursor(SWT.CURSOR_ARROW));
		if (wrapper == null) return ;
		if(wrapper.getElement().getAttributes()==null) return ;
		int idx = e.y /grideHeight ;
		// Clicking the row already being edited keeps its open control.
		if (idx == curIdx) return ;// 不需要更新的  属性值 .　
		if (idx >= curProperties.size()) return ;
		editProperty(idx);
	}
	
	public void dispose(){
		super.dispose();
	}
	protected void checkSubclass () {
	}
	
	/**
	 * Returns the control that editProperty positions. Tags give an editable Combo, wrapped in
	 * SelectProperty. A custom editor gives a Text, stored as secondpropertyEditorControl and
	 * sized to leave room for the button; it also gives a Button, which is returned, plus a ">"
	 * button that is disposed along with it. Any other editor gives a plain Text wrapped in
	 * TextProperty. Each wrapper object gets this panel as its propertyPanel.
	 */
	private Control createPropertyEditorControl(PropertyEditor editor,String attrName){
		if (editor.getTags()!=null){
			String [] tags = editor.getTags();
			Combo combo;
			if (tags .length > 0 ) combo = new Combo(this ,SWT.BORDER); else combo = new Combo(this,SWT.BORDER);
			for (int i = 0; i< tags.length; i++) combo.add(tags[i]);
			if (editor.getAsText()!=null) combo.setText(editor.getAsText());
			selectProperty = new SelectProperty(wrapper,editor,combo,attrName);
			selectProperty.propertyPanel = this ;
			return combo ;
		}else if(editor.isCustomEditor()){//需要用户自定义界面编辑
			Text text = new Text(this , SWT.BORDER);
			if (editor.getAsText()!=null) text.setText(editor.getAsText());
			textProperty = new TextProperty(wrapper,editor,text,attrName);
			if (editor instanceof PropertyEditorSuport){
				((PropertyEditorSuport)editor).setTextProperty(textProperty);
			}
			textProperty.propertyPanel = this ;
			text.addFocusListener(this);
			text.setBounds(leftWidth+2, curIdx*grideHeight+1, getSize().x - leftWidth-buttonWidth ,grideHeight -2);
			try{ if(secondpropertyEditorControl!=null){secondpropertyEditorControl.dispose();secondpropertyEditorControl = null;}
			}catch(Exception e){}
			secondpropertyEditorControl = text;
			Button button = new Button(this,SWT.BORDER);
			button.setText(Messages.getString("EditorBeanPropertyPanel...._4"));//$NON-NLS-1$
			final Button button1 = new Button(this,SWT.BORDER);
			button1.setText(">");
			button.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent de){
					if (!button1.isDisposed()) button1.dispose();
				}
			});
			customProperty = new CustomProperty(wrapper,editor,button,attrName);
			customProperty.propertyPanel = this ;
			return button ;
		}
		else {
			Text text = new Text(this , SWT.BORDER);
			if (editor.getAsText()!=null) text.setText(editor.getAsText());
			textProperty = new TextProperty(wrapper,editor,text,attrName);
			textProperty.propertyPanel = this ;
			return text ;
		}
	}
	public void focusGained(FocusEvent e){
	}
	public void focusLost(FocusEvent e){
	}
	public void editNextProperty(){
		int idx = curIdx + 1 ;
		// Stops at the last visible row, and editLastProperty stops at the first; neither wraps
		// around.
		if (idx >= curProperties.size()) return ;
		editProperty(idx);
	}	
	public void editLastProperty(){
		int idx = curIdx - 1 ;
		if (idx < 0) return ;
		editProperty(idx);
	}
	private void setHelpMsg(int idx){
		moveIdx=idx;
		ElementAttribute attr = (ElementAttribute)curProperties.elementAt(idx);
		String attrName = attr.getAttrID();
		String desc = attr.getDocument();
		// The tooltip falls back to the attribute ID when the attribute has no document text.
		if (desc == null || desc.length() == 0 ) desc = attrName ;
		setToolTipText(desc);
	}
	/**
	 * Replaces any open overlay with a new control for row idx and focuses it. The editor is found
	 * by attribute ID, and curProperties holds only editable attributes, which get editors in
	 * showWrapperProperties.
	 */
	private void editProperty(int idx){
		curIdx = idx ;
		if (propertyEditorControl!= null){
			propertyEditorControl.dispose();
			propertyEditorControl = null ;
		}
		try{
			if(secondpropertyEditorControl!=null){secondpropertyEditorControl.dispose();secondpropertyEditorControl = null;}
		}catch(Exception e){}
		ElementAttribute attr = (ElementAttribute)curProperties.elementAt(idx);
		String attrName = attr.getAttrID();
		PropertyEditor editor = (PropertyEditor)propertyEditors.get(attrName);
		editor.setEditorProperty(attr.getEditorProperty());
		if (editor == null) editor.setAsText(wrapper.getAttrValue(attrName));
		propertyEditorControl = createPropertyEditorControl(editor,attrName);
			if (	 propertyEditorControl instanceof Button) propertyEditorControl.setBounds(getSize().x -buttonWidth , curIdx*grideHeight+1 ,buttonWidth, grideHeight -2 );
			else propertyEditorControl.setBounds(leftWidth+2, curIdx*grideHeight+1, getSize().x - leftWidth ,grideHeight -2);
		
		
		propertyEditorControl.addFocusListener(this);
		propertyEditorControl.setFocus();
	}
	private boolean getEnabled(ElementAttribute attr){

		String enableFormula = attr.getEnableFormula();
		// With no enable formula the attribute is shown.
		if (enableFormula == null || enableFormula.length() ==0 ) return true ;
		return getFormulaValue(enableFormula);
	}
	private boolean getMustSet(ElementAttribute attr){

		String mustInputFormula = attr.getMustInputFormula();
		// With no must-input formula the attribute is not required.
		if (mustInputFormula == null || mustInputFormula.length() ==0 ) return false ;
		return getFormulaValue(mustInputFormula);
	}
	/**
	 * Tokenizes the formula, evaluates it with this panel resolving variables, and returns its
	 * boolean result. Any parse or evaluation error yields true, so a faulty enable formula keeps
	 * a row visible and a faulty must-input formula marks it red.
	 */
	private boolean getFormulaValue(String formula){
		if (formula == null || formula.length() == 0) return true ;
		LexicalAnalyser lexical = new LexicalAnalyser();
		CFormula valueFormula = new CFormula();
		try{
			lexical.string2TokenSequence(formula);
			valueFormula.setVariableController(this);
				valueFormula.setContent(lexical);
				FormulaValue value = valueFormula.getValue();
				return value.bBooleanValue() ;
			}catch(Exception e){
				return true ;
			}
		
	}
	/**
	 * return the value described by the "variableName"
	 */
	public FormulaValue getVariableValue(String variableName) throws Exception {
		String name = variableName ;
		// The first character is a prefix and is removed. An empty name makes charAt throw, which
		// reaches the caller.
		char prefix = name.charAt(0);
		name = name.substring(1);
		// A "$" name is read from the wrapper: "$width" reads attribute width. A name like
		// "$parent_width" drops the "parent_" length and reads width from the wrapped XMLNode's
		// parent. The data type is set to 2 with the string only after the lookup succeeds; on
		// failure it stays 6.
		if (prefix=='$'){
			FormulaValue formulaValue = new FormulaValue();
			formulaValue.nDataType = 6;
			try{
				String value = null ;
				if  (name.indexOf("parent_") != -1){
					name = name.substring("parent_".length());
					XMLNode parentNode = ((XMLNode)wrapper.getWrappedObject()).getParent();
					value = parentNode.getAttrValue(name);
				}else value = wrapper.getAttrValue(name);
				formulaValue.nDataType = 2;
				formulaValue.sStringValue(value);
			}catch(Exception e){
				e.printStackTrace();
			}
			return formulaValue ;
		}else{
			// Names without "$" get a value of data type 6 and no content.
			FormulaValue formulaValue = new FormulaValue();
			formulaValue.nDataType = 6;
			return formulaValue ;
		}
	}
	
	
	/**
	 * Rebuilds curProperties from the element's attributes in order, keeping those that are
	 * editable and enabled. Enable formulas can read other attribute values, so rows can appear or
	 * vanish after a value changes. It returns without redrawing when the wrapper has no element.
	 */
	public void updatePropertyPanel(){
		Vector attrs = null;
		if (wrapper != null){
			Element element = wrapper.getElement();
			if (element == null) return;
			attrs = element.getAttributes();
		}
		curProperties = new Vector();
		for (int i = 0; (attrs != null) && i<attrs.size();i++){
			ElementAttribute attr = (ElementAttribute )attrs.elementAt(i);
			if (attr.getEditable()&&getEnabled(attr)) curProperties.addElement(attr);
		}
		redraw();
	}
	private DropTarget dropTarget;
	public void creatDictDropTarget() {
		 // Accepts dropped text; dragOver always reports a copy, whatever the source requested.
		 dropTarget = new DropTarget(this , DND.DROP_COPY | DND.DROP_MOVE);
		 Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		 dropTarget.setTransfer(types); 
		 dropTarget.addDropListener(new DropTargetAdapter() 
		 {
			 public void dragEnter(DropTargetEvent event) 
			 {
			 
			 }
			 public void dragOver(DropTargetEvent event) 
			 { 
				 event.detail = DND.DROP_COPY ; 
			 } 
			 public void drop(DropTargetEvent event) 
			 { 
				 TextTransfer transfer = TextTransfer.getInstance();
				 if (transfer.isSupportedType(event.currentDataType)){
					 String source =  (String) event.data ;
					 
					int idx1= source.indexOf(":");
					if (idx1>=0)source=source.substring(idx1+1);
					// Drops the text up to and including the first colon, then, when the rest
					// ends with its only semicolon, cuts that semicolon: "k:abc;" becomes
					// "abc".
					if (source.endsWith(";") && source.indexOf(";")==source.lastIndexOf(";")) source = source.substring(0,source.length()-1);
					// Sums the y offsets of this panel and all its ancestors, subtracts them from
					// the drop's y, and turns the result into a row shifted up by two. A result
					// below zero makes elementAt throw; the catch prints it and nothing is set.
					int temp = getBounds().y;
					Control ancestor = getParent();
					while(true){
						if (ancestor == null) break;
						Rectangle bounds = ancestor.getBounds();
						temp = temp + bounds.y ;
						ancestor = ancestor.getParent();
					}
					temp=event.y-temp;
					int idx = temp/grideHeight -2;
					if (idx >= curProperties.size()) return ;
					try{
					ElementAttribute attr = (ElementAttribute)curProperties.elementAt(idx);
					String attrName = attr.getAttrID();
					String desc = attr.getDocument();
					if (desc == null || desc.length() == 0 ) desc = attrName ;
					// The value goes to the wrapper and to the row's editor, creating the editor
					// if needed. The rows are then rebuilt because enable formulas may depend on
					// the new value.
					wrapper.setAttrValue(attrName, source);
					PropertyEditor editor = (PropertyEditor)propertyEditors.get(attrName);
					if (editor == null) editor = createPropertyEditor(attr) ;
					editor.setAsText(source);
					updatePropertyPanel();
					redraw();
					}catch(Exception e){
						e.printStackTrace();
					}
				 }
			 }
		 }
		 );
   }
   
   
}
