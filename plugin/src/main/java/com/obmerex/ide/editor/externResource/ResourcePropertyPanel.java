/*
 * Edits one resource entry node through an id field, a language combo and a text area showing the
 * entry's value in the selected language. Each language's value lives in a "resourceValue" child
 * identified by the language id, with the text in its "nodeValue" attribute. Text edits set a
 * dirty flag, and switching language or reading the content flushes pending text into the current
 * language's child, creating that child if it is absent. setExternResourceNode must run before
 * setXMLContent, because it fills the combo and the parallel id array that setXMLContent indexes.
 */
package com.obmerex.ide.editor.externResource;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ResourcePropertyPanel extends Composite {
	private Text resourceText;
	private Combo languageCombo;
	private Text resourceIdText;
	//当前正在编辑的语言Id
	private String currentLanguageId;

	private XMLNode xmlContent;
	private String[] suportLanguageId;
	/**
	 * True when the text area has changed since the last load, so only edited languages are
	 * written back.
	 */
	private boolean isChanged=false;

	public ResourcePropertyPanel(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		setLayout(layout);

		Label label = new Label(this, SWT.NULL);
		label.setText(Messages.getString("externalResource.ResourceId"));
		resourceIdText = new Text(this, SWT.BORDER);
		GridData data=new GridData();
		data.widthHint=150;
		data.horizontalSpan=2;
		resourceIdText.setLayoutData(data);
		// 所选语种的选择
		label = new Label(this, SWT.NULL);
		label.setText(Messages.getString("externalResource.Language"));
		languageCombo = new Combo(this, SWT.NULL);
		languageCombo.addSelectionListener(new LanguageSelectListener(this));
		GridData gridData = new GridData();
		gridData.widthHint = 120;
		languageCombo.setLayoutData(gridData);
		// 所选语种的资源值编辑
		label = new Label(this, SWT.NULL);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		label.setLayoutData(gridData);
		label.setText(Messages.getString("externalResource.resourceValue"));
		resourceText = new Text(this, SWT.MULTI|SWT.BORDER|SWT.WRAP|SWT.V_SCROLL);
		resourceText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				isChanged=true;
			}
		});
		gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		resourceText.setLayoutData(gridData);

	}

	/**
	 * 由于语言区域切换而修改子结点的内容
	 */
	final void changeLanguage() {
		if(isChanged){
			XMLNode resNode=xmlContent.findChildNode(currentLanguageId);
			if(resNode==null){
				resNode=new XMLNode("resourceValue");
				resNode.setAttrValue("id",currentLanguageId);
				xmlContent.add(resNode);
			}
			resNode.setAttrValue("nodeValue",resourceText.getText());
			isChanged=false;
		}
		// The combo index maps into suportLanguageId because setExternResourceNode fills both in
		// the same order.
		String languageId = suportLanguageId[languageCombo.getSelectionIndex()];
		currentLanguageId=languageId;
		XMLNode resNode=xmlContent.findChildNode(languageId);
		if(resNode==null || resNode.getNodeValue()==null){
			resourceText.setText("");
		}else{
			resourceText.setText(resNode.getNodeValue());
		}
		// Reset after setText, whose modify event would otherwise mark freshly loaded text as an
		// edit.
		isChanged=false;

	}
	/**
	 * 设置资源节点
	 * @param node
	 */
	public void setExternResourceNode(XMLNode node){
		// Only children named "language" (any case) are added, but the array is sized to all
		// children; for example, three children with one non-language node give two combo items
		// and ids [a, b, null].
		Vector languages = node.getChild("suportLanguage").getChilds();
		suportLanguageId=new String[languages.size()];
		int idx=0;
		for (int i = 0; i < languages.size(); i++) {
			XMLNode langNode = (XMLNode) languages.elementAt(i);
			if ("language".equalsIgnoreCase(langNode.getNodeName())) {
				languageCombo.add(langNode.getAttrValue("name"));
				suportLanguageId[idx++] = langNode.getAttrValue("id");
			}
		}

	}
	/**
	 * 设置当前正在编辑的资源内容
	 * @param content
	 */
	public void setXMLContent(XMLNode content) {
		xmlContent=content;
		//选择默认语言
		languageCombo.select(0);
		String languageId=suportLanguageId[0];
		currentLanguageId=languageId;
		XMLNode resNode=xmlContent.findChildNode(languageId);
		String resourceId=content.getAttrValue("id");
		if(resourceId!=null){
			resourceIdText.setText(resourceId);
		}
		if(resNode!=null&& resNode.getNodeValue()!=null){
			resourceText.setText(resNode.getNodeValue());
		}else{
			resourceText.setText("");
		}
		// Cleared for the same reason as in changeLanguage: setText above fires a modify event.
		isChanged=false;
		
	}

	/**
	 * 返回当前的资源内容
	 * @return
	 */
	public XMLNode getXMLContent() {
		//刷新当前语言区域内容
		if(isChanged){
			// Flushes unsaved text for the current language just as changeLanguage does, then
			// copies the id field onto the entry; the node passed to setXMLContent is modified in
			// place and returned.
			XMLNode resNode=xmlContent.findChildNode(currentLanguageId);
			if(resNode==null){
				resNode=new XMLNode("resourceValue");
				resNode.setAttrValue("id",currentLanguageId);
				xmlContent.add(resNode);
			}
			resNode.setAttrValue("nodeValue",resourceText.getText());
		}
		xmlContent.setAttrValue("id",resourceIdText.getText());
		return xmlContent;
	}
	
	public void dispose(){
		super.dispose();
	}
	
	/**
	 * Read by the dialog's isOK for validation; returns the raw field text, which may be empty.
	 */
	public String getResourceId(){
		return resourceIdText.getText();
	}
	protected void checkSubclass() {
	}
}
