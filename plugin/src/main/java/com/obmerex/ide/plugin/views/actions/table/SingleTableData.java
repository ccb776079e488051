/*
 * Holds the inputs for a new table model and turns a template XML string into the final model
 * text. The wizard panel registered through setDefinePanel copies its field values into this
 * object when getResult is called, so getResult must run before getContent. getContent parses
 * content and writes the logical name, Chinese name and description onto the TableModel node. It
 * then adds an OrderFields entry built from the primary-key fields, applies the project's manual
 * XML encoding when that setting is on, and serializes the tree.
 */
package com.obmerex.ide.plugin.views.actions.table;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * 新建图形表
 */
public class SingleTableData {
	
	// 项目 
	public IProject project = null;
	
	// 表名 
	public String tableName = "";
	/**
	 * Logical name: it becomes the root node name with ".xml" appended and the id attribute of
	 * TableModel.
	 */
	public String logicTableName = "";
	
	// 中文名称 
	public String cnname = "";
	
	// 表信息
	public String tableInfo = "";
	

	/**
	 * Template XML text read by getContent as UTF-8; it must hold a TableModel child with a
	 * TableInfo child that contains a text node.
	 */
	public String content = "";
	
	private SingleTableWizardPanel panel;
	
	public IDEProjectSettings prjSettings;

	public void setDefinePanel(SingleTableWizardPanel panel) {
		this.panel = panel;
	}
	
	/**
	 * Pulls the panel's current values into this object; does nothing until a panel has been set.
	 */
	public void getResult(){
		if(panel != null){
			panel.getResult();
		}
	}
	
	public String getContent() {
		String temp = content;
		StringBuffer strBuf = new StringBuffer();
		XMLLoader loader = new XMLLoader();
		loader.addObjectMaker(new XMLElementObjectMaker());
		try {
			XMLNode tempNode = (XMLNode)loader.loadXMLContent(new ByteArrayInputStream(content.getBytes("utf-8")));
			tempNode.setNodeName(logicTableName + ".xml");
			XMLNode tableNode = tempNode.getChild("TableModel");
			tableNode.setAttrValue("id",logicTableName);
			tableNode.setAttrValue("cnname",cnname);
			
			XMLNode tableInfoNode = tableNode.getChild("TableInfo").getChild("#text");
			tableInfoNode.setTextValue(tableInfo);
			
			// 处理排序字段
			String odText = "";
			List fieldsNodeList = tableNode.getChilds();
			// Each direct Field child whose isPK attribute is exactly "true" adds "id[desc];", so
			// primary keys a and b give "a[desc];b[desc];".
			for(int i=0; i<fieldsNodeList.size(); i++){
				XMLNode fieldNode = (XMLNode)fieldsNodeList.get(i);
				if("Field".equals(fieldNode.getNodeName())){
					String isPK = fieldNode.getAttrValue("isPK");
					if("true".equals(isPK)){
						odText = odText + fieldNode.getAttrValue("id") + "[desc];"; 
					}
				}
			}
			// When no field is a primary key the string stays empty and no OrderFields node is
			// added.
			if (odText.trim().length() > 0) {
				XMLNode orderNode = new XMLNode("OrderFields");
				tableNode.add(orderNode);
				XMLNode textNode = new XMLNode("#text");
				textNode.setTextValue(odText);
				orderNode.add(textNode);
			}
			
	        // 设置编码
	        String encoding = IDEConstance.encoding;
	        // Project settings are read again on every call, and the manual encoding replaces the
	        // document's encoding only when it is enabled.
	        XMLNode prjSettingsNode = IDEContent.getSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE);
	        prjSettings = new IDEProjectSettings(prjSettingsNode);
	        if (prjSettings.getSetXMLEncodeManually()) {
	          tempNode.setEncoding(prjSettings.getXMLEncoding());
	          encoding = prjSettings.getXMLEncoding();
	        }
		
			tempNode.toXMLContent(0,strBuf);
		} catch (Exception e) {
		}
		// If any step throws, the exception is dropped and whatever the buffer holds, possibly
		// nothing, is returned as the content.
		temp = new String(strBuf);
		return temp;
	}
	
}
