/*
 * Drives the two joined-table pages and holds the results that the action later saves. The action
 * must set the principal root node and the parent folder before the dialog is created, because
 * addPages reads both. The first page's values are copied when navigation leaves it. performFinish
 * asks the second page for the joined table and stamps the id and name on it. getContent and
 * fetchPrincipalTable then give the action the nodes to write.
 */
package com.obmerex.ide.plugin.views.actions.table;

import com.obmerex.ide.editor.XMLNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * 联合表向导
 */
public class NewJoinedTableWizard extends Wizard implements INewWizard {
	/**
	 * 返回的主表节点
	 */
	private XMLNode principalTable = null;

	/**
	 * 返回的联合表节点
	 */
	private XMLNode joinedTable = null;

	/**
	 * 主表文件所在目录
	 */
	private IFolder parentFolder = null;

	/** 页面集合 start **/
	private JoinedTable1stPage firstPage = null;

	private JoinedTable2ndPage secondPage = null;

	/** 页面集合 end **/

	private boolean isGroup = false;

	private String joinedTableId = null;

	private String joinedTableName = null;

	private String relatedCondition = null;

	public NewJoinedTableWizard() {
	}

	public void addPages() {
		// 基本信息页
		firstPage = new JoinedTable1stPage("基本信息", "基本信息", null);
		// Each page receives the result of clone() on the principal's "table" child, not the root
		// node that fetchPrincipalTable later edits.
		firstPage.setPrincipalTableNode( (XMLNode) this.principalTable.getChild("table").clone());
		addPage(firstPage);
		// 从表定义页
		secondPage = new JoinedTable2ndPage("从表定义", "从表定义", null);
		secondPage.setParentFolder(parentFolder);
		secondPage.setPrincipalTableNode( (XMLNode) this.principalTable.getChild("table").clone());
		addPage(secondPage);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// The first page's field values reach the wizard only here, when the dialog asks for the
		// page after it.
		if (page == firstPage) {
			this.isGroup = firstPage.getIsGroup();
			this.joinedTableId = firstPage.getJoinedTableId();
			this.joinedTableName = firstPage.getJoinedTableName();
			this.relatedCondition = firstPage.getRelatedCondition();
			return secondPage;
		}
		return null;
	}

	public boolean canFinish() {
		return super.canFinish();
	}

	public boolean performFinish() {
		// 构造联合表内容
		this.joinedTable = secondPage.getJoinedTable();
		this.joinedTable.setAttrValue("id", this.joinedTableId);
		this.joinedTable.setAttrValue("name", this.joinedTableName);
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * 设置主表节点
	 */
	public void setPrincipalTableNode(XMLNode tableNode) {
		this.principalTable = tableNode;
	}

	public void setParentFolder(IFolder parentFolder) {
		this.parentFolder = parentFolder;
	}

	/**
	 * 获取向导设置的内容
	 */
	public XMLNode getContent() {
		// Wraps the joined table in a root node named after the ID, for example
		// "joinedtable_order.xml".
		XMLNode node = new XMLNode(new StringBuffer(String.valueOf(this.joinedTableId))
				.append(".xml").toString());
		node.add(this.joinedTable);
		return node;
	}

	/**
	 * 获得指定联合表Id
	 */
	public String getJoinedTableId() {
		return this.joinedTableId;
	}

	/**
	 * 获得联合表节点
	 */
	public XMLNode getJoinedTable() {
		return this.joinedTable;
	}

	/**
	 * 取得主表节点
	 */
	public XMLNode fetchPrincipalTable() {
		// A relatedCondition entry is written only when the group box is checked. Its refId equals
		// the joined ID. An existing entry has its condition replaced; otherwise a new one is
		// appended. Repeated runs with the same ID therefore keep a single entry, and the returned
		// root is what the action writes back to the principal file.
		if (isGroup) {
			XMLNode conditionNode = this.principalTable
					.getChild("table")
					.findChildNodeWithAttrValue(
							"relatedCondition", "refId",
							this.joinedTableId);
			if (conditionNode == null) {
				conditionNode = new XMLNode("relatedCondition");
				conditionNode.setAttrValue("refId", this.joinedTableId);
				conditionNode.setAttrValue("condition", this.relatedCondition);
				this.principalTable.getChild("table").add(conditionNode);
			} else {
				conditionNode.setAttrValue("condition", this.relatedCondition);
			}
			return this.principalTable;
		}
		return null;
	}

}
