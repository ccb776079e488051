/*
 * Turns the checked leaves of the inherited dataTree into label and input tag pairs on a
 * caller-supplied node, either appended directly or wrapped one pair per row in a new table node.
 * Both paths end in setChildNode, which builds each dataName by putting a dotted prefix in front
 * of the item text. The sign counter numbers the generated label names and keeps counting across
 * calls on the same page.
 */
package com.obmerex.emp.ide.jsp.tagWizard;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.swt.widgets.TreeItem;

public class FormDataSelectWizardPage extends TextDefinePage {
	/**
	 * Incremented after each label is written, so names run lable0, lable1, and a later call on
	 * the same page continues with lable2.
	 */
	private int sign = 0;

	public FormDataSelectWizardPage(String pageName, XMLNode bizData, XMLNode dict, XMLNode commonData) {
		super(pageName, bizData, dict, commonData);
	}

	public void setXMLNode(XMLNode node) {
		for (int i = 0; i < dataTree.getItemCount(); i++) {
			TreeItem item = dataTree.getItem(i);

			// An unchecked parent is still passed on because setChildNode writes only checked
			// leaves and descends into anything that has children.
			if (item.getChecked() || (item.getItemCount() != 0)) {
				// 过滤掉不选中的属性
				setChildNode(node, item, "");
			}
		}
	}
	
	/**
	 * 处理时，不跳节点处理，只处理叶子节点，并把叶子节点放在表格里。
	 */
	public void setTableXMLNode(XMLNode node) {
		XMLNode tableNode = new XMLNode("table");
		for (int i = 0; i < dataTree.getItemCount(); i++) {
			TreeItem item = dataTree.getItem(i);
			setTableItem(item, tableNode, "");
		}
		node.add(tableNode);
	}
	
	private void setTableItem(TreeItem item, XMLNode tableNode, String prefix){
		// Only checked leaves become rows; each row holds one cell containing a label and an
		// input.
		if(item.getChecked() && (item.getItemCount() == 0)){
			XMLNode trNode = new XMLNode("tr");
			XMLNode tdNode = new XMLNode("td");
			setChildNode(tdNode, item, prefix);
			trNode.add(tdNode);
			tableNode.add(trNode);
		}
		
		if(item.getItemCount() == 0){
			return;
		}
		for(int i = 0; i < item.getItemCount(); i ++){
			TreeItem item2 = item.getItem(i);
			// The prefix passed down is only this item's text plus a dot, not the incoming prefix,
			// so leaf c under b under a gets dataName b.c.
			setTableItem(item2, tableNode, new StringBuffer().append(item.getText()).append(".").toString());
		}
	}

	private void setChildNode(XMLNode node, TreeItem item, String prefix) {
		if ((item.getItemCount() == 0) && item.getChecked()) {
			XMLNode childNode = new XMLNode("emp:label");
			childNode.setAttrValue("name", new StringBuffer().append("lable").append(sign++).toString());
			childNode.setAttrValue("dataName", new StringBuffer().append(prefix).append(item.getText()).toString());
			// Column 1 of the tree row gives the label text; column 0 gives the input name and the
			// last segment of dataName.
			childNode.setAttrValue("text", item.getText(1));
			node.add(childNode);

			XMLNode textChildNode = new XMLNode("emp:input");
			textChildNode.setAttrValue("name", item.getText());
			textChildNode.setAttrValue("dataName", new StringBuffer().append(prefix).append(item.getText()).toString());

			node.add(textChildNode);

			return;
		}

		// Same prefix rule as the table path: a child sees only its direct parent's text, e.g. b.
		// for a leaf c under b.
		for (int i = 0; i < item.getItemCount(); i++) {
			setChildNode(node, item.getItem(i),
					new StringBuffer().append(item.getText()).append(".").toString());
		}
	}
	
}
