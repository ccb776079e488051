/*
 * Builds one labelled input row per attribute of an editor-profile element and keeps each input in
 * step with the field node given to setFieldNode. Attributes with an editor class get a text box
 * plus a ">>" button that opens that class as an ExtendPropEditDialog; attributes with a value
 * list get a combo; the rest get a plain text box. Widgets and listeners are kept by attribute id
 * so setValue4Attr can load a node's values without the listeners writing them back.
 */
package com.obmerex.emp.ide.table.upgrade;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class ExtendPropComp extends Composite {
	IProject project = null;
	private Element element; 		//定义XML节点元素
	private XMLNode fieldNode;		//定义XML字段节点
	private Map attrMap = new HashMap(); //定义属性Map
	/**
	 * Same keys as attrMap; setValue4Attr needs each listener to detach and reattach it.
	 */
	private Map listenerMap = new HashMap(); //定义监听Map

	public ExtendPropComp(Composite comp, int style,Element element,IProject prj) {
		super(comp, style);

		this.element = element;
		this.project = prj;
		// Three columns: label, input and ">>" button, or label plus an input spanning two
		// columns, so each attribute fills exactly one row.
		setLayout(new GridLayout(3,false));

		if (element == null) return;

		Vector attributes = element.getAttributes();
		if (attributes == null) return;
		//循环处理每个属性
		for (int i=0; i<attributes.size(); i++) {
			ElementAttribute attr = (ElementAttribute) attributes.get(i);			
			final String id 			= attr.getAttrID();
			String name 		= attr.getAttrName();
			final String editorClass = attr.getAttrEditorClass();
			List valueList		= attr.getValueList();//获取可选值列表
			//产生Label
			Label label = new Label(this,SWT.NONE);
			label.setText(name);
			label.setLayoutData(new GridData(GridData.BEGINNING,SWT.CENTER,false,false,1,1));
			//判断该属性是否需要配置editorclass
			if(editorClass!=null && editorClass.trim().length()>0){
				final Text text = new Text(this,SWT.BORDER);
				text.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,1,1));
				//生成>>按钮
				Button button = new Button(this,SWT.NONE);
				button.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,false,1,1));
				button.setText(">>");
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						try {
							Class clazz = Class.forName(editorClass);//获取编辑类
							
							// Only public two-argument constructors are tried, with the shell and
							// project as arguments, matching the ExtendPropEditDialog constructor;
							// a constructor that throws is skipped, and if none succeeds the
							// button does nothing.
							Constructor[] constructors = clazz.getConstructors();// 获取类的构造函数
							Object[] args={getShell(),project};
							ExtendPropEditDialog dialog = null;
							for(int i=0;i<constructors.length;i++)
								if(constructors[i].getParameterTypes().length==2){
									try{
										//根据参数产生实例
										dialog = (ExtendPropEditDialog)constructors[i].newInstance(args);
										break;
									}catch(Exception ex){
										
									}
								}
							if(dialog!=null){
								int ret = dialog.open();
								// Cancel leaves the text unchanged; on OK the returned string is
								// set into the text, which fires its listener and writes it to the
								// field node.
								if(ret != IDialogConstants.OK_ID){
									return;
								}
								text.setText(dialog.getReturnValue());
							}
						} catch (Exception e1) {
							e1.printStackTrace();							
						}
					}
				});
				attrMap.put(id,text);
				// Every listener writes through fieldNode, so setFieldNode must be called before
				// the user edits any input; changing dictname also blanks the dict attribute.
				ModifyListener listener = new ModifyListener(){
					public void modifyText(ModifyEvent e) {
						String textStr = text.getText();
						if(textStr!=null){
							fieldNode.setAttrValue(id, textStr);
							if("dictname".equals(id)){
								fieldNode.setAttrValue("dict", "");
							}
						}
					}
				};
				text.addModifyListener(listener);
				listenerMap.put(id,listener);
			}else{
				if(valueList!=null && valueList.size()>0){

					// Without SWT.READ_ONLY the combo stays editable, so a value outside the list
					// can also be typed.
					final Combo combo = new Combo(this,SWT.BORDER);
					combo.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,2,1));
					for(int j = 0;j<valueList.size();j++){
						combo.add((String)valueList.get(j));
					}
					attrMap.put(id,combo);
					ModifyListener listener = new ModifyListener(){
						public void modifyText(ModifyEvent e) {
							String textStr = combo.getText();
							if(textStr!=null){
								fieldNode.setAttrValue(id, textStr);
								if("dictname".equals(id)){
									fieldNode.setAttrValue("dict", "");
								}
							}
						}
					};
					combo.addModifyListener(listener);
					listenerMap.put(id,listener);

				}else{
					final Text text = new Text(this,SWT.NONE);
					text.setLayoutData(new GridData(GridData.FILL,SWT.CENTER,true,false,2,1));
					attrMap.put(id,text);
					ModifyListener listener = new ModifyListener(){
						public void modifyText(ModifyEvent e) {
							String textStr = text.getText();
							if(textStr!=null){
								fieldNode.setAttrValue(id, textStr);
								if("dictname".equals(id)){
									fieldNode.setAttrValue("dict", "");
								}
							}
						}
					};
					text.addModifyListener(listener);
					listenerMap.put(id,listener);
					
				}
			}
		}
	}
	/**
	 * Each listener is removed while its input is filled, so loading a node does not write back
	 * into fieldNode. A missing dictname falls back to the node's dict attribute; any other
	 * missing value shows as empty.
	 */
	public void setValue4Attr(XMLNode selectNode){
		Map attrMap = this.getAttrMap();
		for(Iterator iter = attrMap.keySet().iterator();iter.hasNext();){
			String id = (String)iter.next();
			Widget widget = (Widget)attrMap.get(id);
			Map listenerMap = this.getListenerMap();
			ModifyListener listener = (ModifyListener)listenerMap.get(id);
			if(widget instanceof Text){
				Text text= (Text)widget;
				text.removeModifyListener(listener);
			}else if(widget instanceof Combo){
				Combo combo =  (Combo)widget;
				combo.removeModifyListener(listener);
			}
			String idValue = selectNode.getAttrValue(id);
			if(idValue==null){
				idValue = "";
				if("dictname".equals(id)){
					idValue = selectNode.getAttrValue("dict");
				}
				if(idValue==null)
					idValue = "";
			}
			if(widget instanceof Text){
				Text text= (Text)widget;
				text.setText(idValue);
				text.addModifyListener(listener);
			}else if(widget instanceof Combo){
				Combo combo =  (Combo)widget;
				combo.setText(idValue);
				combo.addModifyListener(listener);
			}
		}		
	}

	public void setFieldNode(XMLNode fieldNode) {
		this.fieldNode = fieldNode;
	}
	public Map getAttrMap() {
		return attrMap;
	}
	public Map getListenerMap() {
		return listenerMap;
	}
}
