/*
 * Shows, as a five-column SWT tree, the data references held under one XML node (datasNode) and
 * edits that XML together with the tree. setDataXMLNode rebuilds everything: one root row wrapping
 * datasNode, then showDataNodes and showDataNode turn each child into a row, resolving groups,
 * shared data in the channel settings and plain references in the data dictionary, while
 * addDataElement adds a dictionary entry's nested elements. Each row created here carries a
 * RefDataWrapper holding its XML reference node. The add, remove, group and value methods use that
 * node to change the XML, then add, dispose or rebuild rows. Selecting a single row runs
 * setActivateItem, which updates curNode, tells the listener and derives a dotted data id. The
 * channel settings and dictionary should be set before setDataXMLNode, and the edit methods assume
 * a root row already exists.
 */
package com.obmerex.ide.editor.data;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.visualeditor.Messages;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TrxDataPanel extends Composite{
	/**
	 * Optional text field that mirrors the derived data id; every write checks it for null, so the
	 * panel works without one.
	 */
	private Text dataIDText;
	/**
	 * Receives the selected row's reference node from setActivateItem, before any refCommData
	 * substitution; may stay null.
	 */
	private TrxDataPanelActivityListener itemActivityListener;
	/**
	 * Last id produced by setActivateItem or given to setSelectedDataID; it is a dotted path such
	 * as G1.amt when the data sits inside a group.
	 */
	private String selectedDataId;

	/**
	 * Five columns, addressed by index throughout: 0 id, 1 name or label, 2 access icon, 3 initial
	 * value, 4 description or reference label.
	 */
	private Tree trxDataTableTree;

	/**
	 * Reference node of the last single selection. The render methods compare each node against it
	 * to find curItem. The grouping methods point it at the new group before rebuilding, so that
	 * the group can be reselected.
	 */
	XMLNode curNode;
	/**
	 * Row whose reference node is curNode, recorded while rendering; the grouping methods clear it
	 * before a rebuild so a stale row is never reselected.
	 */
	private TreeItem curItem;

	/**
	 * Top-level row created by setDataXMLNode whose wrapper holds datasNode; the add methods use
	 * it as the default parent and addCommonDataRef always adds under it.
	 */
	private TreeItem rootItem;

	/**
	 * Looked up with findChildNode for plain references and for the nested elements that
	 * addDataElement shows; it is dereferenced without a null check, so it must be set before such
	 * rows are rendered.
	 */
	private XMLNode dataDictionary;
	/**
	 * Searched under CommonData, root/datas and channelSettings/<refCid>/sessionDatas for shared
	 * definitions; those lookups sit in try blocks, so a null value just leaves those references
	 * without rows.
	 */
	private XMLNode channelSettings;
	/**
	 * When false, showDataNode disposes any group or shared-data row marked icoll true right after
	 * creating it, so neither it nor its children appear. For dataGroup and refCommData the mark
	 * is read on the reference, for refDatas and refSessionDatas on the target. The XML is not
	 * changed.
	 */
	public boolean showIcollFlag=true;

	/**
	 * XML node whose children the tree mirrors; every edit method changes it in place, and the
	 * root wrapper holds it so rows can be recognised as the root by identity.
	 */
	private XMLNode datasNode;

	//选中的数据名称列表
	Vector datas=new Vector();
	
	private EditorProfile dataEditorProfile;
	
	
	

	public void setDataDictionaryEditorProfile(EditorProfile prof){
		this.dataEditorProfile=prof;
	}
	
	public void setChannelSettings(XMLNode cSettings){
		channelSettings=cSettings;
	}

	public void setDataDictionary(XMLNode dictionary){
		dataDictionary=dictionary;
	}

	/**
	 * Rebuilds the whole tree from mci. It clears every row and the datas vector. If mci has a
	 * child vector, it creates one root row wrapping mci and renders mci's children under it
	 * through showDataNodes. The grouping methods call it again after rearranging the XML, to
	 * redraw everything.
	 */
	public void setDataXMLNode(XMLNode mci) {
		datasNode=mci;
		// removeAll disposes every row, so rows held from an earlier render (such as curItem) stop
		// being visible unless the new render records them again.
		trxDataTableTree.removeAll();
		datas=new Vector();

		// With a null mci or a null child list the tree stays empty and no root row is made.
		if(mci==null || mci.getChilds()==null)
			return;

		TreeItem root=new TreeItem(trxDataTableTree, SWT.NONE);
		root.setText(Messages.getString("TrxDataPanel.dataReferLabel")); //$NON-NLS-1$
		root.setImage(ResourceManager.getImage(TrxDataPanel.class, "/images/operation.gif")); //$NON-NLS-1$

		rootItem=root;
		// The root wrapper has no dictionary node; its reference node is datasNode, which the add,
		// group and selection code tests by identity to recognise the root.
		RefDataWrapper refWrapper = new RefDataWrapper(null, datasNode, null);
		root.setData(refWrapper);

		showDataNodes(root, mci);
		TreeItem[] itsChs = root.getItems();
		// The tree is enabled and scrolled to the first row only when at least one child was
		// rendered; this method never disables it.
		if(itsChs.length > 0){
			trxDataTableTree.setEnabled(true);
			trxDataTableTree.showItem(itsChs[0]);
		}
	}

	/**
	 * Walks node's children like showDataNodes but handles each kind inline, with no refDatas or
	 * refSessionDatas case. A refCommData not found in CommonData falls back to a dictionary
	 * lookup shown with the templet access icon.
	 */
	private void showDataNodesOld(TreeItem pItem, XMLNode node){
		Vector childs=(Vector)node.getChilds().clone();
		for(int i=0; i<childs.size(); i++){
			XMLNode aNode=(XMLNode)childs.elementAt(i);

			TreeItem item=null;

			if("#text".equals(aNode.getNodeName()))
				continue;

			if("dataGroup".equals(aNode.getNodeName())){
				RefDataWrapper refWrapper = new RefDataWrapper(null, aNode, null);
				if(pItem==null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				if(aNode.getAttrValue("id")!=null)
					item.setText(aNode.getAttrValue("id"));
				else
					item.setText("dataGroup");
				if(aNode.getAttrValue("name")!=null)
					item.setText(1, aNode.getAttrValue("name"));
				item.setImage(this.getDataImages("dataGroup"));
				if(aNode.getAttrValue("access")!=null)
					item.setImage(2, this.getDataImages(aNode.getAttrValue("access")));
				if(aNode.getAttrValue("desc")!=null)
					item.setText(4,aNode.getAttrValue("desc"));
				item.setData(refWrapper);
				if(aNode==curNode)
					curItem=item;

				showDataNodes(item, aNode);
			} else if("refCommData".equals(aNode.getNodeName())){
				String refId=aNode.getAttrValue("refId");
				String sid = aNode.getAttrValue("id");

				XMLNode grpNode=null;
				try{
					XMLNode commNode=channelSettings.getChild("CommonData");
					grpNode=commNode.getChildNode(refId);
				}catch(Exception e){}

				if (grpNode != null) {
					RefDataWrapper refWrapper = new RefDataWrapper(null, aNode, null);

					if (pItem == null)
						item = new TreeItem(trxDataTableTree, SWT.NONE);
					else
						item = new TreeItem(pItem, SWT.NONE);
					if (sid != null && sid.length() >= 1)
						item.setText(sid);
					else
						item.setText(grpNode.getAttrValue("id"));
					if (grpNode.getAttrValue("name") != null)
						item.setText(1, grpNode.getAttrValue("name"));

					if ("true".equals(aNode.getAttrValue("icoll")))
						item.setImage(this.getDataImages("dataCollection"));
					else
						item.setImage(this.getDataImages(grpNode.getNodeName()));

					if (grpNode.getAttrValue("access") != null)
						item.setImage(2, this.getDataImages(grpNode.getAttrValue("access")));

					item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel")); //$NON-NLS-1$
					item.setData(refWrapper);
					if (aNode == curNode)
						curItem = item;

					showDataNodes(item, grpNode);
				}else{
					XMLNode dataNode=dataDictionary.findChildNode(refId);
					if(dataNode!=null){
						RefDataWrapper refWrapper = new RefDataWrapper(dataNode, aNode,null);

						if (pItem == null)
							item = new TreeItem(trxDataTableTree, SWT.NONE);
						else
							item = new TreeItem(pItem, SWT.NONE);
						if (sid != null && sid.length() >= 1)
							item.setText(sid);
						else
							item.setText(dataNode.getAttrValue("id"));
						if (dataNode.getAttrValue("label")!=null)
							item.setText(1, dataNode.getAttrValue("label"));

						if ("true".equals(aNode.getAttrValue("icoll")))
							item.setImage(this.getDataImages("dataCollection"));
						else
							item.setImage(this.getDataImages(dataNode.getNodeName()));

						item.setImage(2, this.getDataImages("templet"));

						if (dataNode.getAttrValue("defaultValue") != null)
							item.setText(3, dataNode.getAttrValue("defaultValue"));

						item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel")); //$NON-NLS-1$
						addDataElement(item, dataNode);
						item.setData(refWrapper);
					}
				}
			} else {
				String refId=aNode.getAttrValue("refId");
				XMLNode dataNode=dataDictionary.findChildNode(refId);

				// Here a reference missing from the dictionary is removed from datasNode's direct
				// child list and logged to standard output, whereas showDataNode only skips it.
				if (dataNode == null) {
					datasNode.getChilds().removeElement(aNode);
					System.out.println(Messages.getString("DataDicSelectPanel.Warning__the_node_in_MCI_TrxDefine_File_refer_to_an_not_defined_Data___2")	//$NON-NLS-1$
							+aNode.toString());
					continue;
				}
				RefDataWrapper refWrapper = new RefDataWrapper(dataNode, aNode, null);
				// Found dictionary entries are collected in datas, which getDatas exposes and
				// removeDataElement prunes.
				datas.addElement(dataNode);

				if(pItem==null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				item.setText(dataNode.getAttrValue("id"));
				if (dataNode.getAttrValue("label") != null)
					item.setText(1, dataNode.getAttrValue("label"));

				item.setImage(this.getDataImages(dataNode.getNodeName()));

				String access = getItemAccess(item, aNode);
				if (access != null && access.length() != 0)
					item.setImage(2, this.getDataImages(access));

				String dfValue = aNode.getAttrValue("defaultValue");
				if (dfValue == null)
					dfValue = "";
				item.setText(3,dfValue);

				if (dataNode.getAttrValue("desc") != null)
					item.setText(4, dataNode.getAttrValue("desc"));

				item.setData(refWrapper);
				if(aNode==curNode)
					curItem=item;

				addDataElement(item, dataNode);
			}
		}
	}

	/**
	 * Renders every non-text child of node under pItem by calling showDataNode for each; a null
	 * node renders nothing. The loop runs over a clone of the child vector, so removals from live
	 * child lists during rendering cannot shift its indices (addDataElement can remove entries
	 * from datasNode's children).
	 */
	private void showDataNodes(TreeItem pItem, XMLNode node) {
		if (node == null) return;
		Vector childs = (Vector) node.getChilds().clone();

		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(aNode.getNodeName())) //$NON-NLS-1$
				continue;
			showDataNode(pItem, aNode);
		}
	}

	/**
	 * Creates the row for one XML node under pItem, or at the top level when pItem is null,
	 * choosing the case by node name, and recurses into the node's or its target's children.
	 * References that cannot be resolved get no row and the XML is left as it is. Each row's
	 * wrapper has the XML node itself as reference node, so edits through the row reach the
	 * document.
	 */
	private void showDataNode(TreeItem pItem, XMLNode node) {
		if (node == null) return;
		XMLNode aNode = node;
		TreeItem item = null;
		XMLNode grpNode = null;
		String anname = aNode.getNodeName();
		String refId=aNode.getAttrValue("refId");
		String sid = aNode.getAttrValue("id");

		if ("#text".equals(anname))
			return;

		// A group is drawn from its own attributes; the id column falls back to the literal
		// dataGroup when the group has no id, and its children are rendered recursively below it.
		if ("dataGroup".equals(anname)) {
			RefDataWrapper refWrapper = new RefDataWrapper(null, aNode, null);

			if (pItem == null)
				item = new TreeItem(trxDataTableTree, SWT.NONE);
			else
				item = new TreeItem(pItem, SWT.NONE);
			if (aNode.getAttrValue("id") != null)
				item.setText(aNode.getAttrValue("id"));
			else
				item.setText("dataGroup");
			if (aNode.getAttrValue("name") != null)
				item.setText(1, aNode.getAttrValue("name"));
			item.setImage(this.getDataImages("dataGroup"));

			// The collection test runs after the row exists, so with showIcollFlag off the row is
			// disposed and the method returns before any recursion.
			if("true".equals(aNode.getAttrValue("icoll"))){
				if(!showIcollFlag){
					item.dispose();
					return;
				}
				item.setImage(this.getDataImages("dataCollection"));
			}

			if (aNode.getAttrValue("access") != null)
				item.setImage(2, this.getDataImages(aNode.getAttrValue("access")));
			if (aNode.getAttrValue("desc") != null)
				item.setText(4, aNode.getAttrValue("desc"));
			item.setData(refWrapper);
			if (aNode == curNode)
				curItem = item;

			showDataNodes(item, aNode);
		}else if("refCommData".equals(anname)){
			// A refCommData resolves refId among the children of CommonData in the channel
			// settings. Any exception, such as missing channelSettings or no CommonData child,
			// leaves grpNode null, and the reference is skipped.
			try{
				XMLNode commNode = channelSettings.getChild("CommonData");
				grpNode = commNode.getChildNode(refId);
			}catch(Exception e){}

			if (grpNode == null)
				return;

			RefDataWrapper refWrapper = new RefDataWrapper(null, aNode, null);

			if (pItem == null)
				item = new TreeItem(trxDataTableTree, SWT.NONE);
			else
				item = new TreeItem(pItem, SWT.NONE);
			// The id column prefers the reference's own non-empty id, e.g. ICOLL_CUST given by
			// addCommonDataRef to a collection reference, and otherwise uses the target's id.
			if (sid != null && sid.length() >= 1)
				item.setText(sid);
			else
				item.setText(grpNode.getAttrValue("id"));
			if (grpNode.getAttrValue("name") != null)
				item.setText(1, grpNode.getAttrValue("name"));

			// Here icoll is read from the reference node, so the same common data can appear once
			// as a plain entry and once as a collection.
			if ("true".equals(aNode.getAttrValue("icoll"))) {
				if(!showIcollFlag){
					item.dispose();
					return;
				}
				item.setImage(this.getDataImages("dataCollection"));
			}else
				item.setImage(this.getDataImages(grpNode.getNodeName()));

			if (aNode.getAttrValue("access") != null)
				item.setImage(2, this.getDataImages(aNode.getAttrValue("access")));

			item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel")); //$NON-NLS-1$

			item.setData(refWrapper);
			if (aNode == curNode)
				curItem = item;

			// Children come from the shared definition, not from datasNode, so those rows wrap
			// nodes held by the channel settings; removeDataElement's isUnderDatas test therefore
			// skips them.
			showDataNodes(item, grpNode);
		}else if("refDatas".equals(anname)){
			try{
				// refDatas targets a group under root/datas in the channel settings; unlike
				// refCommData, the collection mark is read from that target group rather than from
				// the reference.
				grpNode=channelSettings.getChild("root").getChild("datas").getChildNode(refId);
			}catch(Exception e){}
			if(grpNode==null)
				return;

			RefDataWrapper refWrapper = new RefDataWrapper(null, aNode, null);

			if(pItem==null)
				item = new TreeItem(trxDataTableTree, SWT.NONE);
			else
				item = new TreeItem(pItem, SWT.NONE);
			if(sid!=null && sid.length()>=1)
				item.setText(sid);
			else
				item.setText(grpNode.getAttrValue("id"));
			if(grpNode.getAttrValue("name")!=null)
				item.setText(1,grpNode.getAttrValue("name"));

			if("true".equals(grpNode.getAttrValue("icoll"))){
				if(!showIcollFlag){
					item.dispose();
					return;
				}
				item.setImage(this.getDataImages("dataCollection")); 
			}else
				item.setImage(this.getDataImages(grpNode.getNodeName()));

			if(aNode.getAttrValue("access")!=null)
				item.setImage(2, this.getDataImages(aNode.getAttrValue("access")));

			item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));  //$NON-NLS-1$

			item.setData(refWrapper);
			if(aNode==curNode)
				curItem=item;

			showDataNodes(item, grpNode);
		}else if("refSessionDatas".equals(anname)){
			try{
				// refSessionDatas walks channelSettings, then the child named by refCid, then
				// sessionDatas, then refId. A failure at any step, including a null intermediate,
				// is swallowed and no row is made.
				XMLNode commNode = channelSettings.getChild("channelSettings").getChildNode(aNode.getAttrValue("refCid")).getChild("sessionDatas");
				grpNode = commNode.getChildNode(aNode.getAttrValue("refId"));
			}catch(Exception e){}
			if(grpNode==null)return;

			RefDataWrapper refWrapper = new RefDataWrapper(null, aNode, null);

			if(pItem==null)
				item = new TreeItem(trxDataTableTree, SWT.NONE);
			else
				item = new TreeItem(pItem, SWT.NONE);
			if(sid!=null && sid.length()>=1)
				item.setText(sid);
			else
				item.setText(grpNode.getAttrValue("id"));
			if(grpNode.getAttrValue("name")!=null)
				item.setText(1,grpNode.getAttrValue("name"));

			if("true".equals(grpNode.getAttrValue("icoll"))){
				if(!showIcollFlag){
					item.dispose();
					return;
				}
				item.setImage(this.getDataImages("dataCollection"));
			}else
				item.setImage(this.getDataImages(grpNode.getNodeName()));

			if(aNode.getAttrValue("access")!=null)
				item.setImage(2, this.getDataImages(aNode.getAttrValue("access")));

			item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));

			item.setData(refWrapper);
			if(aNode==curNode)
				curItem=item;

			showDataNodes(item, grpNode);
		} else {
			// Every other node name is treated as a plain reference into the data dictionary;
			// without a matching entry nothing is shown.
			XMLNode dataNode=dataDictionary.findChildNode(refId);
			if(dataNode==null)return;

			// Both the dictionary entry and the reference are kept, so removeDataElement can drop
			// the entry from datas and setInitialValue can recognise references to collections.
			RefDataWrapper refWrapper = new RefDataWrapper(dataNode, aNode,null);

			if(pItem==null)
				item = new TreeItem(trxDataTableTree, SWT.NONE);
			else
				item = new TreeItem(pItem, SWT.NONE);
			if(sid!=null && sid.length()>=1)
				item.setText(sid);
			else
				item.setText(dataNode.getAttrValue("id"));
			if (dataNode.getAttrValue("label")!=null)
				item.setText(1, dataNode.getAttrValue("label"));

			if("true".equals(aNode.getAttrValue("icoll")))
				item.setImage(this.getDataImages("dataCollection"));
			else
				item.setImage(this.getDataImages(dataNode.getNodeName()));

//			数据组内的数据不显示自身的访问方式
			if(!"dataGroup".equals(aNode.getParent().getNodeName()) && aNode.getAttrValue("access")!=null)
				item.setImage(2, this.getDataImages(aNode.getAttrValue("access")));

			// Column 3 takes the dictionary default here, while column 4 shows the reference label
			// instead of a description.
			if(dataNode.getAttrValue("defaultValue")!=null)
				item.setText(3, dataNode.getAttrValue("defaultValue"));

			item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));

			// Nested elements of the dictionary entry become child rows of this reference row.
			addDataElement(item, dataNode);
			item.setData(refWrapper);
		}
	}

	public void showOneNode(TreeItem pItem, XMLNode iNode){

	}

	/**
	 * Variant of showDataNode with no refDatas case and no showIcollFlag test. A refCommData or
	 * refSessionDatas that is not found as shared data falls back to the dictionary. A missing
	 * dictionary entry in the refSessionDatas path is removed from datasNode's child list and
	 * logged.
	 */
	private void showDataNode0(TreeItem pItem, XMLNode node) {
		XMLNode aNode = node;
		TreeItem item = null;
		XMLNode grpNode = null;
		String anname = aNode.getNodeName();
		String refId=aNode.getAttrValue("refId");
		String sid = aNode.getAttrValue("id");

		if ("#text".equals(anname))
			return;

		if ("dataGroup".equals(anname)) {
			RefDataWrapper refWrapper = new RefDataWrapper(null, aNode, null);

			if (pItem == null)
				item = new TreeItem(trxDataTableTree, SWT.NONE);
			else
				item = new TreeItem(pItem, SWT.NONE);
			if (aNode.getAttrValue("id") != null)
				item.setText(aNode.getAttrValue("id"));
			else
				item.setText("dataGroup");
			if (aNode.getAttrValue("name") != null)
				item.setText(1, aNode.getAttrValue("name"));
			item.setImage(this.getDataImages("dataGroup"));
			if("true".equals(aNode.getAttrValue("icoll")))
				item.setImage(this.getDataImages("dataCollection"));

			if (aNode.getAttrValue("access") != null)
				item.setImage(2, this.getDataImages(aNode.getAttrValue("access")));
			if (aNode.getAttrValue("desc") != null)
				item.setText(4, aNode.getAttrValue("desc"));
			item.setData(refWrapper);
			if (aNode == curNode)
				curItem = item;

			showDataNodes(item, aNode);
		}else if("refCommData".equals(anname)){
			try{
				XMLNode commNode=channelSettings.getChild("CommonData");
				grpNode=commNode.getChildNode(refId);
			}catch(Exception e){}
			if(grpNode!=null){
				RefDataWrapper refWrapper = new RefDataWrapper(null, aNode, null);

				if(pItem==null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				if(sid!=null && sid.length()>=1)
					item.setText(sid);
				else
					item.setText(grpNode.getAttrValue("id"));
				if(grpNode.getAttrValue("name")!=null)
					item.setText(1,grpNode.getAttrValue("name"));

				if("true".equals(aNode.getAttrValue("icoll")))
					item.setImage(this.getDataImages("dataCollection"));
				else
					item.setImage(this.getDataImages(grpNode.getNodeName()));

				if(grpNode.getAttrValue("access")!=null)
					item.setImage(2, this.getDataImages(grpNode.getAttrValue("access")));

				item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));

				item.setData(refWrapper);
				if(aNode==curNode)
					curItem=item;

				showDataNodes(item, grpNode);
			}else{
				XMLNode dataNode=dataDictionary.findChildNode(refId);
				if(dataNode==null)
					return;

				RefDataWrapper refWrapper = new RefDataWrapper(dataNode, aNode,null);

				if (pItem == null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				if (sid != null && sid.length() >= 1)
					item.setText(sid);
				else
					item.setText(dataNode.getAttrValue("id"));
				if (dataNode.getAttrValue("label")!=null)
					item.setText(1, dataNode.getAttrValue("label"));

				if ("true".equals(aNode.getAttrValue("icoll")))
					item.setImage(this.getDataImages("dataCollection"));
				else
					item.setImage(this.getDataImages(dataNode.getNodeName()));

				item.setImage(2, this.getDataImages("templet"));

				if (dataNode.getAttrValue("defaultValue") != null)
					item.setText(3, dataNode.getAttrValue("defaultValue"));

				item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));
				addDataElement(item, dataNode);
				item.setData(refWrapper);
			}
		} else if ("refSessionDatas".equals(anname)) {
			if(sid!=null && sid.length()>0){
				try{
					XMLNode ssNode=channelSettings.getChild("channelSettings");
					grpNode = ssNode.getChildNode(refId);
				}catch(Exception e){}
			}
			try{
				XMLNode commNode = channelSettings.getChild("CommonData");
				grpNode = commNode.getChildNode(refId);
			}catch(Exception e){}
			if (grpNode != null) {
				RefDataWrapper refWrapper = new RefDataWrapper(null, aNode,
						null);

				if (pItem == null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				if (sid != null && sid.length() >= 1)
					item.setText(sid);
				else
					item.setText(grpNode.getAttrValue("id"));
				if (grpNode.getAttrValue("name") != null)
					item.setText(1, grpNode.getAttrValue("name"));

				if ("true".equals(aNode.getAttrValue("icoll")))
					item.setImage(this.getDataImages("dataCollection"));
				else
					item.setImage(this.getDataImages(grpNode.getNodeName()));

				if (grpNode.getAttrValue("access") != null)
					item.setImage(2, this.getDataImages(grpNode.getAttrValue("access")));

				item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));

				item.setData(refWrapper);
				if (aNode == curNode)
					curItem = item;

				showDataNodes(item, grpNode);
			}else {
				XMLNode dataNode = dataDictionary.findChildNode(refId);
				if (dataNode == null) {
					datasNode.getChilds().removeElement(aNode);
					System.out.println(Messages.getString("DataDicSelectPanel.Warning__the_node_in_MCI_TrxDefine_File_refer_to_an_not_defined_Data___2")	//$NON-NLS-1$
							+aNode.toString());
					return;
				}

				RefDataWrapper refWrapper = new RefDataWrapper(dataNode, aNode,null);
				datas.addElement(dataNode);

				if (pItem == null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				item.setText(dataNode.getAttrValue("id"));
				if (dataNode.getAttrValue("label") != null)
					item.setText(1, dataNode.getAttrValue("label"));

				item.setImage(this.getDataImages(dataNode.getNodeName()));

				String access = getItemAccess(item, aNode);
				if (access != null && access.length() != 0)
					item.setImage(2, this.getDataImages(access));

				String dfValue = aNode.getAttrValue("defaultValue");
				if (dfValue == null)
					dfValue = "";
				item.setText(3,dfValue);

				if (dataNode.getAttrValue("desc") != null)
					item.setText(4, dataNode.getAttrValue("desc"));

				item.setData(refWrapper);
				if (aNode == curNode)
					curItem = item;

				addDataElement(item, dataNode);
			}
		}
	}

	/**
	 * Adds one child row per non-text child of node and recurses into each child's own children,
	 * so a composite dictionary entry shows all its nested elements. Each child is looked up in
	 * the dictionary by id, or by refId when it has no id. Label, icon and description prefer the
	 * dictionary entry and fall back to the child's own attributes.
	 */
	private void addDataElement(TreeItem item, XMLNode node){
		Vector childs = node.getChilds();
		if (childs == null || childs.size() == 0)
			return;
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("#text".equals(aNode.getNodeName()))
				continue;

			String id = aNode.getAttrValue("id");
			if (id == null)
				id = aNode.getAttrValue("refId");
			XMLNode dataNode = dataDictionary.findChildNode(id);
			// A child missing from the dictionary is removed from datasNode's direct child list
			// and logged. Vector.removeElement does nothing when the child is not one of them. Its
			// row is still created from its own attributes.
			if (dataNode == null) {
				datasNode.getChilds().removeElement(aNode);
				System.out.println(Messages.getString("DataDicSelectPanel.Warning__the_node_in_MCI_TrxDefine_File_refer_to_an_not_defined_Data___24")	//$NON-NLS-1$
						+ aNode.toString());
			}

			TreeItem aItem=new TreeItem(item, SWT.NONE);
			aItem.setText(id);
			if (dataNode != null && dataNode.getAttrValue("label") != null)
				aItem.setText(1, dataNode.getAttrValue("label"));
			else if (aNode.getAttrValue("label") != null)
				aItem.setText(1, aNode.getAttrValue("label"));

			if (dataNode != null)
				aItem.setImage(this.getDataImages(dataNode.getNodeName()));
			else
				aItem.setImage(this.getDataImages(aNode.getNodeName()));

			if (dataNode != null && dataNode.getAttrValue("desc") != null)
				aItem.setText(4, dataNode.getAttrValue("desc"));
			else if (aNode.getAttrValue("desc") != null)
				aItem.setText(4, aNode.getAttrValue("desc"));

			// The child serves as both data node and reference node, so later edits through this
			// row change the child itself.
			RefDataWrapper refWrapper = new RefDataWrapper(aNode, aNode, null);
			aItem.setData(refWrapper);
			
			if (aNode.getChilds() != null && aNode.getChilds().size() > 0) {
				// Recursion follows the child node, not its dictionary entry, so deeper rows
				// mirror the structure under node.
				addDataElement(aItem, aNode);
			}
		}
	}

	/**
	 * Builds a multi-select tree filling the composite and routes selection changes to
	 * setActivateItem. The access argument only controls the untitled, fixed 20-pixel access-icon
	 * column: with false its width is 0, so icons are still set but not visible.
	 */
	public TrxDataPanel(Composite parent, int style, boolean access) {
		super(parent, style);

		this.setLayout(new FillLayout());

		trxDataTableTree=new Tree(this,SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		trxDataTableTree.setHeaderVisible(true);
		trxDataTableTree.setLinesVisible(true);
		trxDataTableTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setActivateItem();
			}
		});

		TreeColumn column = new TreeColumn(trxDataTableTree, SWT.NONE);
		column.setWidth(150);
		column.setText(Messages.getString("DataDicSelectPanel.DataID_9")); //$NON-NLS-1$

		column = new TreeColumn(trxDataTableTree, SWT.NONE);
		column.setWidth(100);
		column.setText(Messages.getString("DataDicSelectPanel.DataName_10")); //$NON-NLS-1$

		column = new TreeColumn(trxDataTableTree, SWT.NONE);
		column.setWidth(20);
		column.setResizable(false);
		if(!access)
			column.setWidth(0);

		column = new TreeColumn(trxDataTableTree, SWT.NONE);
		column.setWidth(100);
		column.setText(Messages.getString("DataDicSelectPanel.Initial_Value_3")); //$NON-NLS-1$

		column = new TreeColumn(trxDataTableTree, SWT.NONE);
		column.setWidth(100);
		column.setText(Messages.getString("DataDicSelectPanel.Description_12")); //$NON-NLS-1$
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Empty override that switches off SWT's subclassing check, letting this class extend
	 * Composite.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Runs on each selection change and acts only when exactly one row is selected. It stores the
	 * row's reference node in curNode and notifies the listener. It then derives the data id
	 * written to dataIDText and selectedDataId; a group leaves the id unchanged. The cast relies
	 * on every row carrying a RefDataWrapper.
	 */
	final void setActivateItem(){
		//get selected item
		TreeItem[] items=trxDataTableTree.getSelection();
		if(items.length!=1)
			return;
		RefDataWrapper refWrapper=(RefDataWrapper)items[0].getData();
		curNode=refWrapper.getRefDataNode();
		String nodeName=curNode.getNodeName();
		if(itemActivityListener!=null){
			itemActivityListener.itemActivated(curNode);
		}

		if("dataGroup".equals(nodeName))
			return;
		else if("refCommData".equals(nodeName)){
			// For a refCommData, curNode is replaced by the CommonData child whose refId attribute
			// equals this reference's refId; when none is found the method stops with curNode left
			// on the reference and no id set.
			XMLNode commData=null;
			try{
				commData=channelSettings.getChild("CommonData").getChildNode("refId", curNode.getAttrValue("refId"));
			}catch(Exception e){}
			if(commData==null)
				return;
			curNode=commData;
		}

		XMLNode pNode=curNode.getParent();
		if(pNode==null)
			return;
		//set the data Id
		if(pNode!=null && "dataGroup".equals(pNode.getNodeName())){
			// Inside groups the id is built by prefixing each enclosing group's id while walking
			// up: refId amt in group B inside group A gives B.amt, then A.B.amt, and the walk
			// stops at the first ancestor that is not a group.
			String id=curNode.getAttrValue("refId");
			do{
				id=pNode.getAttrValue("id")+"."+id;
				pNode=pNode.getParent();
			}while(pNode!=null && "dataGroup".equals(pNode.getNodeName()));
			if(dataIDText!=null)
				dataIDText.setText(id);
			selectedDataId=id;
			return;
		}else if(pNode!=null && "refCommData".equals(pNode.getNodeName())){
			// Directly under a refCommData only one prefix is added, the parent's refId: CUST with
			// child refId name gives CUST.name.
			String id=curNode.getAttrValue("refId");
			id=pNode.getAttrValue("refId")+"."+id;//refCommData
			if(dataIDText!=null)
				dataIDText.setText(id);
			selectedDataId=id;
			return;
		}
		// When the XML parent is a refData, the node's own id attribute is the data id.
		if(pNode.getNodeName().equals("refData")){
			String id=curNode.getAttrValue("id");
			if(id!=null && dataIDText!=null)
				dataIDText.setText(id);
			selectedDataId=id;
			return;
		}
		// Otherwise refId is preferred and id is the fallback when refId is missing or empty; a
		// null result is still stored in selectedDataId.
		String id=curNode.getAttrValue("refId");
		if(id==null || id.length()==0)
			id=curNode.getAttrValue("id");
		if(id!=null && dataIDText!=null ){
			dataIDText.setText(id);
		}
		selectedDataId=id;
	}

	/**
	 * 增加选中的数据
	 * @param datas 要增加的数据节点集合
	 * @param access 数据的访问方式
	 */
	public void addDataRefElement(Vector datas, String access){
		// The target parent is found first. With no selection it is the root. With the root or a
		// group selected it is that row; otherwise it is the nearest ancestor row that is a group
		// or the root. If the climb reaches the top without one, the call adds nothing.
		XMLNode pNode=datasNode;
		TreeItem pItem=null;

		TreeItem[] items = trxDataTableTree.getSelection();
		if (items.length == 0) {
			pItem = rootItem;
			RefDataWrapper rootWrapper = (RefDataWrapper) rootItem.getData();
		} else {
			RefDataWrapper refWrapper = (RefDataWrapper) items[0].getData();
			XMLNode aNode = refWrapper.getRefDataNode();
			if(aNode==datasNode ||aNode.getNodeName().equals("dataGroup")){
				pItem = items[0];
				pNode = aNode;
			}else{
				pItem = items[0];
				while(true){
					pItem=pItem.getParentItem();
					if(pItem==null)
						return;
					refWrapper = (RefDataWrapper) pItem.getData();
					XMLNode node=refWrapper.getRefDataNode();
					if(node.getNodeName().equals("dataGroup") || node==datasNode){
						pNode=node;
						break;
					}
				}
			}
		}

		for (int i = 0; i < datas.size(); i++) {
			XMLNode node = (XMLNode) datas.elementAt(i);
			if ("#text".equals(node.getNodeName()))
				continue;
			// Duplicates are detected among the target's direct children by a refId equal to the
			// dictionary id; each one shows an error dialog and is skipped while the rest are
			// still added.
			if(pNode.getChildNode("refId", node.getAttrValue("id")) != null){
				MessageDialog.openError(getShell(),"错误", 
						new StringBuffer("数据[").append(node.getAttrValue("id"))
						.append("]已经定义在本构件中.").toString());
				continue;
			}
			TreeItem item = null;
			if (pItem == null)
				item = new TreeItem(trxDataTableTree, SWT.NONE);
			else
				item = new TreeItem(pItem, SWT.NONE);
			item.setText(node.getAttrValue("id"));
			item.setImage(this.getDataImages(node.getNodeName()));
			if (node.getAttrValue("label") != null)
				item.setText(1, node.getAttrValue("label"));
			if (node.getAttrValue("defaultValue") != null)
				item.setText(3, node.getAttrValue("defaultValue"));
			if (node.getAttrValue("desc") != null)
				item.setText(4, node.getAttrValue("desc"));

			XMLNode refNode = new XMLNode();
			refNode.setNodeName("refData");
			refNode.setAttrValue("refId", node.getAttrValue("id"));
			refNode.setAttrValue("access", access);
			refNode.setAttrValue("defaultValue", node.getAttrValue("defaultValue"));
			pNode.add(refNode);

			// getItemAccess yields null when the new row sits under a group, so the access
			// attribute then written is cleared. Adding with access private under group G leaves
			// the reference without its own access, since the group carries it; at root level
			// private is kept.
			String acc = getItemAccess(item, refNode);
			if (acc != null && acc.length() != 0)
				item.setImage(2, this.getDataImages(acc));
			refNode.setAttrValue("access", acc);

			// The wrapper pairs the dictionary node with the new reference, as showDataNode does
			// for plain references.
			RefDataWrapper refWrapper = new RefDataWrapper(node, refNode, null);
			item.setData(refWrapper);

			addDataElement(item, node);
		}
	}

	/**
	 * Uses the same parent search as addDataRefElement, but accepts nodes picked from other XML
	 * trees. Each one is turned into the matching reference kind and then drawn with showDataNode.
	 */
	public void addDataRefElementFromNode(Vector aNodes, String access){
		XMLNode pNode=datasNode;
		TreeItem pItem=null;

		TreeItem[] items = trxDataTableTree.getSelection();
		if (items.length == 0) {
			pItem = rootItem;
			RefDataWrapper rootWrapper = (RefDataWrapper) rootItem.getData();
		} else {
			RefDataWrapper refWrapper = (RefDataWrapper) items[0].getData();
			XMLNode aNode = refWrapper.getRefDataNode();
			if(aNode==datasNode ||aNode.getNodeName().equals("dataGroup")){
				pItem = items[0];
				pNode = aNode;
			}else{
				pItem = items[0];
				while(true){
					pItem=pItem.getParentItem();
					if(pItem==null)
						return;
					refWrapper = (RefDataWrapper) pItem.getData();
					XMLNode node=refWrapper.getRefDataNode();
					if(node.getNodeName().equals("dataGroup") || node==datasNode){
						pNode=node;
						break;
					}
				}
			}
		}

		for (int i = 0; i < aNodes.size(); i++) {
			XMLNode node = (XMLNode) aNodes.elementAt(i);
			if ("#text".equals(node.getNodeName()))
				continue;
			if(pNode.getChildNode("refId", node.getAttrValue("id")) != null){
				MessageDialog.openError(getShell(),"错误", 
						new StringBuffer("数据[").append(node.getAttrValue("id"))
						.append("]已经定义在本构件中.").toString());
				continue;
			}
			String nn = node.getNodeName();
			XMLNode np = node.getParent();
			String nnp = np.getNodeName();

			XMLNode refNode = new XMLNode();
			// A dataElement becomes a refData on its id. Under a datas parent, a refData is copied
			// by refId and a dataGroup becomes refDatas. Under sessionDatas, a refData is copied
			// and a dataGroup becomes refSessionDatas, with refCid taken from the grandparent's
			// id. Sources under any other parent are skipped.
			if("dataElement".equals(nn)){
				refNode.setNodeName("refData");
				refNode.setAttrValue("refId", node.getAttrValue("id"));
			}else if("datas".equals(nnp)){
				if("refData".equals(nn)){
					refNode.setNodeName("refData");
					refNode.setAttrValue("refId", node.getAttrValue("refId"));
				}else if("dataGroup".equals(nn)){
					refNode.setNodeName("refDatas");
					refNode.setAttrValue("refId", node.getAttrValue("id"));
				}
			}else if("sessionDatas".equals(nnp)){
				if("refData".equals(nn)){
					refNode.setNodeName("refData");
					refNode.setAttrValue("refId", node.getAttrValue("refId"));
				}else if("dataGroup".equals(nn)){
					refNode.setNodeName("refSessionDatas");
					refNode.setAttrValue("refCid", np.getParent().getAttrValue("id"));
					refNode.setAttrValue("refId", node.getAttrValue("id"));
				}
			} else{//其他的不支持
				continue;
			}

			// The source's own access wins; the argument is used only when the source has none.
			String nacc=node.getAttrValue("access");
			if(nacc!=null){
				refNode.setAttrValue("access", nacc);
			}else{
				refNode.setAttrValue("access", access);
			}
			refNode.setAttrValue("defaultValue", node.getAttrValue("defaultValue"));
			pNode.add(refNode);

			// Drawing goes through showDataNode, so the row's contents come from the resolved
			// target in the channel settings or dictionary rather than from the source node.
			showDataNode(pItem, refNode);
		}
	}

	/**
	 * 增加选中的公共数据
	 * @param datas 要增加的公共数据节点集合
	 */
	public void addCommonDataRef(Vector datas){
		// Adds references only at the root level, and only when the root row wraps datasNode;
		// every new reference gets access templet. Nodes with an id become refCommData resolved
		// and drawn by showDataNode. Nodes without an id are treated as dictionary references, and
		// their row is built here.
		String access="templet";
		TreeItem pItem = rootItem;
		RefDataWrapper refWrapper = (RefDataWrapper) pItem.getData();
		XMLNode pNode = refWrapper.getRefDataNode();
		if(pNode!=datasNode)
			return;

		for (int i = 0; i < datas.size(); i++) {
			XMLNode node = (XMLNode)datas.elementAt(i);
			if ("#text".equals(node.getNodeName()))
				continue;

			String id = node.getAttrValue("id");
			String refId = node.getAttrValue("refId");
			String icollid = id;
			boolean isIcoll="true".equals(node.getAttrValue("icoll"));

			// A collection uses a prefixed id: id CUST with icoll true gives a reference with id
			// ICOLL_CUST and refId CUST, checked with getChildNode on ICOLL_CUST, so it can sit
			// beside a plain reference to CUST. A plain entry is skipped only when a
			// non-collection reference with refId CUST already exists.
			if(isIcoll)
				icollid = "ICOLL_"+id;

			if(id!=null){
				if(isIcoll){
					if(pNode.getChildNode(icollid) != null)
						continue;
				}else{
					XMLNode dn=pNode.getChildNode("refId", id);
					if(dn != null && !"true".equals(dn.getAttrValue("icoll")))
						continue;
				}
				XMLNode refNode=new XMLNode("refCommData");
				if(isIcoll){
					refNode.setAttrValue("id","ICOLL_"+id);
				}
				if(id!=null){
					refNode.setAttrValue("refId",id);
				}else{
					refNode.setAttrValue("refId",refId);
				}
				refNode.setAttrValue("access",access);
				refNode.setAttrValue("icoll",node.getAttrValue("icoll"));
				pNode.add(refNode);

				showDataNode(pItem, refNode);
			}else{
				// Without an id, the node's refId must not be referenced yet and must exist in the
				// dictionary; otherwise the node is skipped without a message.
				if(pNode.getChildNode("refId", refId) != null)
					continue;
				XMLNode dataNode=dataDictionary.findChildNode(refId);
				if(dataNode==null)
					continue;

				TreeItem item = null;
				if(pItem==null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				item.setText(dataNode.getAttrValue("id"));
				if(dataNode.getAttrValue("label")!=null)
					item.setText(1, dataNode.getAttrValue("label"));
				// The main icon follows the given node's name or its icoll mark, not the
				// dictionary entry.
				if("true".equals(node.getAttrValue("icoll")))
					item.setImage(this.getDataImages("dataCollection"));
				else
					item.setImage(this.getDataImages(node.getNodeName()));
				item.setImage(2, this.getDataImages(access));

				if(dataNode.getAttrValue("defaultValue")!=null)
					item.setText(3,dataNode.getAttrValue("defaultValue"));

				item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));

				XMLNode refNode=new XMLNode();
				refNode.setNodeName("refCommData");
				refNode.setAttrValue("refId", refId);
				refNode.setAttrValue("access", access);
				refNode.setAttrValue("icoll",node.getAttrValue("icoll"));
				pNode.add(refNode);
				refWrapper = new RefDataWrapper(dataNode, refNode,null);
				item.setData(refWrapper);
				addDataElement(item, dataNode);
			}
		}
	}

	/**
	 * Alternative to addCommonDataRef. A node with an id is skipped when any root child matches
	 * that id or has it as refId, so one common datum cannot be added both plainly and as a
	 * collection. The row is built here from the given node, and its children are rendered from
	 * the given node's own children.
	 */
	public void addCommonDataRef1(Vector datas){
		String access="templet";
		TreeItem pItem = rootItem;
		RefDataWrapper refWrapper = (RefDataWrapper) pItem.getData();
		XMLNode pNode = refWrapper.getRefDataNode();
		if(pNode!=datasNode)
			return;

		for (int i = 0; i < datas.size(); i++) {
			XMLNode node = (XMLNode)datas.elementAt(i);
			if ("#text".equals(node.getNodeName()))
				continue;

			String id = node.getAttrValue("id");
			String refId = node.getAttrValue("refId");
			boolean isIcoll="true".equals(node.getAttrValue("icoll"));

			if(id!=null){
				if(pNode.getChildNode(id) != null
						|| pNode.getChildNode("refId", id) != null)
					continue;

				TreeItem item = null;
				if(pItem==null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				item.setText(id);
				if(node.getAttrValue("name")!=null)
					item.setText(1, node.getAttrValue("name"));
				if(isIcoll)
					item.setImage(this.getDataImages("dataCollection"));
				else
					item.setImage(this.getDataImages(node.getNodeName()));
				item.setImage(2, this.getDataImages(access));

				item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));

				XMLNode refNode=new XMLNode();
				refNode.setNodeName("refCommData");
				if(id!=null){
					refNode.setAttrValue("refId", id);
				}else{
					refNode.setAttrValue("refId", refId);
				}
				refNode.setAttrValue("access", access);
				refNode.setAttrValue("icoll",node.getAttrValue("icoll"));
				pNode.add(refNode);
				refWrapper = new RefDataWrapper(null, refNode,null);
				item.setData(refWrapper);
				showDataNodes(item, node);
			}else{
				if(pNode.getChildNode("refId", refId) != null)
					continue;
				XMLNode dataNode=dataDictionary.findChildNode(refId);
				if(dataNode==null)
					continue;

				TreeItem item = null;
				if(pItem==null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				item.setText(dataNode.getAttrValue("id"));
				if(dataNode.getAttrValue("label")!=null)
					item.setText(1, dataNode.getAttrValue("label"));
				if("true".equals(node.getAttrValue("icoll")))
					item.setImage(this.getDataImages("dataCollection"));
				else
					item.setImage(this.getDataImages(node.getNodeName()));
				item.setImage(2, this.getDataImages(access));

				if(dataNode.getAttrValue("defaultValue")!=null)
					item.setText(3,dataNode.getAttrValue("defaultValue"));

				item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));

				XMLNode refNode=new XMLNode();
				refNode.setNodeName("refCommData");
				refNode.setAttrValue("refId", refId);
				refNode.setAttrValue("access", access);
				refNode.setAttrValue("icoll",node.getAttrValue("icoll"));
				pNode.add(refNode);
				refWrapper = new RefDataWrapper(dataNode, refNode,null);
				item.setData(refWrapper);
				addDataElement(item, dataNode);
			}
		}
	}

	/**
	 * Same as addCommonDataRef1 except that no icoll attribute is written and the main icon never
	 * switches to the collection image.
	 */
	public void addCommonDataRefOld(Vector datas){
		String access="templet";
		TreeItem pItem = rootItem;
		RefDataWrapper refWrapper = (RefDataWrapper) pItem.getData();
		XMLNode pNode = refWrapper.getRefDataNode();
		if(pNode!=datasNode)
			return;

		for (int i = 0; i < datas.size(); i++) {
			XMLNode node = (XMLNode)datas.elementAt(i);
			if ("#text".equals(node.getNodeName()))
				continue;

			String id = node.getAttrValue("id");
			String refId = node.getAttrValue("refId");
			if(id!=null){
				if(pNode.getChildNode(id) != null
						|| pNode.getChildNode("refId", id) != null)
					continue;

				TreeItem item = null;
				if(pItem==null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				item.setText(id);
				if(node.getAttrValue("name")!=null)
					item.setText(1, node.getAttrValue("name"));
				item.setImage(this.getDataImages(node.getNodeName()));
				item.setImage(2, this.getDataImages(access));

				item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));

				XMLNode refNode=new XMLNode();
				refNode.setNodeName("refCommData");
				if(id!=null){
					refNode.setAttrValue("refId", id);
				}else{
					refNode.setAttrValue("refId", refId);
				}
				refNode.setAttrValue("access", access);
				pNode.add(refNode);
				refWrapper = new RefDataWrapper(null, refNode,null);
				item.setData(refWrapper);
				showDataNodes(item, node);
			}else{
				if(pNode.getChildNode("refId", refId) != null)
					continue;
				XMLNode dataNode=dataDictionary.findChildNode(refId);
				if(dataNode==null)
					continue;

				TreeItem item = null;
				if(pItem==null)
					item = new TreeItem(trxDataTableTree, SWT.NONE);
				else
					item = new TreeItem(pItem, SWT.NONE);
				item.setText(dataNode.getAttrValue("id"));
				if(dataNode.getAttrValue("label")!=null)
					item.setText(1, dataNode.getAttrValue("label"));
				item.setImage(this.getDataImages(dataNode.getNodeName()));
				item.setImage(2, this.getDataImages(access));

				if(dataNode.getAttrValue("defaultValue")!=null)
					item.setText(3,dataNode.getAttrValue("defaultValue"));

				item.setText(4,Messages.getString("TrxDataPanel.refToCommDataLabel"));

				XMLNode refNode=new XMLNode();
				refNode.setNodeName("refCommData");
				refNode.setAttrValue("refId", refId);
				refNode.setAttrValue("access", access);
				pNode.add(refNode);
				refWrapper = new RefDataWrapper(dataNode, refNode,null);
				item.setData(refWrapper);
				addDataElement(item, dataNode);
			}
		}
	}

	/**
	 * 移去选择的数据
	 */
	public void removeDataElement(){
		TreeItem[] selItems=trxDataTableTree.getSelection();
		if(selItems.length<=0)
			return;

		// Children of a refData, rows whose node does not lie under datasNode, and the root, are
		// skipped. Every other selected item is removed from its parent in the XML and disposed,
		// together with the items beneath it.
		for(int i=0; i<selItems.length; i++)
		{
			// Disposing a selected parent earlier in the loop also disposes any selected
			// descendants, which are then skipped here.
			if(selItems[i].isDisposed())
				continue;
			RefDataWrapper refWrapper=(RefDataWrapper)selItems[i].getData();
			XMLNode refNode=refWrapper.getRefDataNode();
			XMLNode pNode=refNode.getParent();
			if(pNode!=null && pNode.getNodeName().equals("refData"))
				continue;
			if(!isUnderDatas(refNode))
				continue;
			if(refNode==datasNode)
				continue;

			// datas is filled only by showDataNodesOld and showDataNode0; removing an element that
			// is absent leaves the vector unchanged.
			datas.removeElement(refWrapper.getDataNode());
			// The reference leaves the XML before its row is disposed, so the document matches the
			// tree once the loop ends.
			pNode.remove(refNode);

			selItems[i].dispose();
		}
	}

	/**
	 * True only when datasNode is a strict ancestor. The node itself is not tested, so datasNode
	 * yields false, and so do nodes drawn from the channel settings or the dictionary.
	 */
	private boolean isUnderDatas(XMLNode node){
		for(XMLNode p=node.getParent(); p!=null; p=p.getParent())
			if(p==datasNode)
				return true;
		return false;
	}

	public void createNewDataGroup(String groupId, String groupName){
		// Creates a top-level group with null access and no icoll attribute.
		createNewDataGroup(groupId, groupName, null, null);
	}

	public void createNewDataGroup(String groupId, String groupName,String access,String icoll){
		// Needs exactly one selected row. Whatever that row is, the loop climbs to its top-level
		// ancestor, the root row, so the group always goes directly under datasNode and its row is
		// drawn under that ancestor by showDataNode. An empty id, or one already found by
		// getChildNode on datasNode, shows a warning and adds nothing.
		TreeItem[] selects=trxDataTableTree.getSelection();
		if(selects.length!=1)
			return;
		XMLNode pNode=datasNode;
		TreeItem parent=selects[0];

		while(true){
			TreeItem item=parent.getParentItem();
			if(item==null){
				if(groupId.length()==0){
					MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
							Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));  //$NON-NLS-1$
					return;
				}
				XMLNode aNode=pNode.getChildNode(groupId);
				if(aNode!=null){
					MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
							Messages.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));  //$NON-NLS-1$
					return;
				}

				XMLNode groupNode=new XMLNode("dataGroup");//dataGroup
				groupNode.setAttrValue("id",groupId);
				groupNode.setAttrValue("name",groupName);
				groupNode.setAttrValue("access",access);
				// icoll is written only when it is exactly true; any other value leaves the
				// attribute absent.
				if("true".equals(icoll))
					groupNode.setAttrValue("icoll",icoll);
				pNode.add(groupNode);

				showDataNode(parent, groupNode);
				return;
			}
			parent=item;
		}
	}

	/**
	 * Like the four-argument createNewDataGroup, but accepts any non-empty selection and uses the
	 * first row. The row is built directly with id and name, without icons or a showIcollFlag
	 * test.
	 */
	public void createNewDataGroupOld(String groupId, String groupName){
		TreeItem[] selects=trxDataTableTree.getSelection();
		if(selects.length==0)
			return;
		XMLNode pNode=datasNode;
		TreeItem parent=selects[0];

		while(true){
			TreeItem item=parent.getParentItem();
			if(item==null){
				if(groupId.length()==0){
					MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
							Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));  //$NON-NLS-1$
					return;
				}
				XMLNode aNode=pNode.getChildNode(groupId);
				if(aNode!=null){
					MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
							Messages.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));  //$NON-NLS-1$
					return;
				}

				XMLNode groupNode=new XMLNode("dataGroup");//dataGroup
				groupNode.setAttrValue("id",groupId);
				groupNode.setAttrValue("name",groupName);
				pNode.add(groupNode);

				RefDataWrapper refWrapper = null;
				refWrapper = new RefDataWrapper(null, groupNode, null);

				TreeItem groupItem=null;
				if(parent==null)
					groupItem=new TreeItem(trxDataTableTree, SWT.NONE);
				else
					groupItem=new TreeItem(parent, SWT.NONE);
				groupItem.setText(groupId);
				groupItem.setText(1,groupName);
				groupItem.setData(refWrapper);
				return;
			}
			parent=item;
		}
	}

	/**
	 * Same as createNewDataGroupOld, but also stores access on the group and sets the group and
	 * access icons on its row.
	 */
	public void createNewDataGroup(String groupId, String groupName,String access){
		TreeItem[] selects=trxDataTableTree.getSelection();
		if(selects.length==0)
			return;
		XMLNode pNode=datasNode;
		TreeItem parent=selects[0];

		while(true){
			TreeItem item=parent.getParentItem();
			if(item==null){
				if(groupId.length()==0){
					MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
							Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));  //$NON-NLS-1$
					return;
				}
				XMLNode aNode=pNode.getChildNode(groupId);
				if(aNode!=null){
					MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
							Messages.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));  //$NON-NLS-1$
					return;
				}

				XMLNode groupNode=new XMLNode("dataGroup");//dataGroup
				groupNode.setAttrValue("id",groupId);
				groupNode.setAttrValue("name",groupName);
				groupNode.setAttrValue("access",access);
				pNode.add(groupNode);

				RefDataWrapper refWrapper = null;
				refWrapper = new RefDataWrapper(null, groupNode, null);

				TreeItem groupItem=null;
				if(parent==null)
					groupItem=new TreeItem(trxDataTableTree, SWT.NONE);
				else
					groupItem=new TreeItem(parent, SWT.NONE);
				groupItem.setText(groupId);
				groupItem.setText(1,groupName);
				groupItem.setImage(this.getDataImages("dataGroup"));
				groupItem.setImage(2,this.getDataImages(access));
				groupItem.setData(refWrapper);
				return;
			}
			parent=item;
		}
	}

	/**
	 * Renames the first selected row when it is a group. The duplicate check looks among the
	 * group's siblings and ignores the group itself, so saving an unchanged id succeeds. The
	 * empty-id warning is shown before the row's kind is checked.
	 */
	public void updateDataGroup(String groupId, String groupName){
		TreeItem[] selects=trxDataTableTree.getSelection();
		if(selects.length==0)
			return;

		if(groupId.length()==0){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
					Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));  //$NON-NLS-1$
			return;
		}

		RefDataWrapper refWrapper=(RefDataWrapper)selects[0].getData();
		XMLNode node=refWrapper.getRefDataNode();
		if(!"dataGroup".equals(node.getNodeName()))
			return;

		XMLNode aNode=node.getParent().getChildNode(groupId);
		if(aNode!=null && aNode!=node){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
					Messages.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));  //$NON-NLS-1$
			return;
		}

		node.setAttrValue("id",groupId);
		node.setAttrValue("name",groupName);

		selects[0].setText(groupId);
		selects[0].setText(1,groupName);
	}

	/**
	 * Wraps the selected rows into a new group under datasNode. All selected rows must be direct
	 * children of the root row, and none may be a group. A selection starting at the root itself
	 * returns silently. After the XML is rearranged the tree is rebuilt and the new group is
	 * selected.
	 */
	public void groupSelectedData(String groupId, String groupName){
		TreeItem[] selects=trxDataTableTree.getSelection();
		if(selects.length==0)
			return;

		TreeItem parent = selects[0].getParentItem();
		if(parent==null) return;
		RefDataWrapper pWrapper = (RefDataWrapper)parent.getData();
		XMLNode parentWrapperNode=pWrapper.getRefDataNode();
		if(parentWrapperNode!=datasNode){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
					"Not root Group are not allowed!");  //$NON-NLS-1$
			return;
		}

		for(int i=0; i<selects.length; i++){
			if(selects[i].getParentItem()!=parent){
				MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
						"You can only group data within same child node!");  //$NON-NLS-1$
				return;
			}
			RefDataWrapper wrapper=(RefDataWrapper)selects[i].getData();
			XMLNode node=wrapper.getRefDataNode();
			if("dataGroup".equals(node.getNodeName())){
				MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
						"Chained Group are not allowed!");  //$NON-NLS-1$
				return;
			}
		}

		XMLNode pNode=datasNode;
		if(parent!=null){
			RefDataWrapper wrapper = (RefDataWrapper)parent.getData();
			pNode = wrapper.getRefDataNode();
		}

		if(groupId.length()==0){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
					Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));  //$NON-NLS-1$
			return;
		}

		XMLNode aGNode=pNode.getChildNode(groupId);
		if(aGNode!=null){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
					Messages.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));  //$NON-NLS-1$
			return;
		}

		XMLNode groupNode=new XMLNode("dataGroup");//dataGroup
		groupNode.setAttrValue("id",groupId);
		groupNode.setAttrValue("name",groupName);

		RefDataWrapper wrapper=(RefDataWrapper)selects[0].getData();
		XMLNode firstNode=wrapper.getRefDataNode();
		// The group takes the XML position of the first selected node before anything moves.
		// Children a,b,c,d with b and d selected and group G give a,G,b,c,d, and after the moves
		// a,G(b,d),c.
		int idx=pNode.getChilds().indexOf(firstNode);
		pNode.add(groupNode,idx);
		for(int i=0; i<selects.length; i++){
			TreeItem item=selects[i];
			wrapper=(RefDataWrapper)item.getData();
			XMLNode aNode=wrapper.getRefDataNode();
			groupNode.add(aNode);
			pNode.remove(aNode);
		}

		// curNode points at the group and curItem is cleared, so the rebuild in setDataXMLNode
		// records the group's new row in curItem, which is then selected and scrolled into view.
		curNode=groupNode;
		curItem=null;
		setDataXMLNode(datasNode);
		if(curItem!=null){
			TreeItem[] anItems=new TreeItem[1];
			anItems[0]=curItem;
			trxDataTableTree.setSelection(anItems);
			trxDataTableTree.showItem(curItem);
		}
	}

	/**
	 * Same as the two-argument form, with access and icoll stored on the group. When access is
	 * given, every selected node must already carry exactly that access. The moved nodes then lose
	 * their own access attribute, because inside a group only the group's access is shown.
	 */
	public void groupSelectedData(String groupId, String groupName,String access,String icoll){
		TreeItem[] selects=trxDataTableTree.getSelection();
		if(selects.length==0)
			return;

		TreeItem parent = selects[0].getParentItem();
		if(parent==null) return;
		RefDataWrapper pWrapper = (RefDataWrapper)parent.getData();
		XMLNode parentWrapperNode=pWrapper.getRefDataNode();
		if(parentWrapperNode!=datasNode){
			MessageDialog.openWarning(getShell(), "注意", //$NON-NLS-1$
					"该节点无法被编辑");  //$NON-NLS-1$
			return;
		}

		for(int i=0; i<selects.length; i++){
			if(selects[i].getParentItem()!=parent){
				MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
						"You can only group data within same child node!");  //$NON-NLS-1$
				return;
			}
			RefDataWrapper wrapper=(RefDataWrapper)selects[i].getData();
			XMLNode node=wrapper.getRefDataNode();
			if("dataGroup".equals(node.getNodeName())){
				MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
						"Chained Group are not allowed!");  //$NON-NLS-1$
				return;
			}
			if(access!=null && !access.equals(node.getAttrValue("access"))){
				MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
						new StringBuffer("You can only group ").append(access).append(" data!").toString());  //$NON-NLS-1$
				return;
			}
		}

		XMLNode pNode=datasNode;
		if(parent!=null){
			RefDataWrapper wrapper = (RefDataWrapper)parent.getData();
			pNode = wrapper.getRefDataNode();
		}

		if(groupId.length()==0){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
					Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));  //$NON-NLS-1$
			return;
		}

		XMLNode aGNode=pNode.getChildNode(groupId);
		if(aGNode!=null){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
					Messages.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));  //$NON-NLS-1$
			return;
		}

		XMLNode groupNode=new XMLNode("dataGroup");//dataGroup
		groupNode.setAttrValue("id",groupId);
		groupNode.setAttrValue("name",groupName);
		groupNode.setAttrValue("access",access);
		groupNode.setAttrValue("icoll",icoll);

		RefDataWrapper wrapper=(RefDataWrapper)selects[0].getData();
		XMLNode firstNode=wrapper.getRefDataNode();
		int idx=pNode.getChilds().indexOf(firstNode);
		pNode.add(groupNode,idx);
		for(int i=0; i<selects.length; i++){
			TreeItem item=selects[i];
			wrapper=(RefDataWrapper)item.getData();
			XMLNode aNode=wrapper.getRefDataNode();
			groupNode.add(aNode);
			pNode.remove(aNode);

			aNode.setAttrValue("access",null);
		}

		curNode=groupNode;
		curItem=null;
		setDataXMLNode(datasNode);
		if(curItem!=null){
			TreeItem[] anItems=new TreeItem[1];
			anItems[0]=curItem;
			trxDataTableTree.setSelection(anItems);
			trxDataTableTree.showItem(curItem);
		}
	}

	/**
	 * Same as the four-argument groupSelectedData but without an icoll attribute on the new group.
	 */
	public void groupSelectedDataOld(String groupId, String groupName,String access){
		TreeItem[] selects=trxDataTableTree.getSelection();
		if(selects.length==0)
			return;

		TreeItem parent = selects[0].getParentItem();
		if(parent==null) return;
		RefDataWrapper pWrapper = (RefDataWrapper)parent.getData();
		XMLNode parentWrapperNode=pWrapper.getRefDataNode();
		if(parentWrapperNode!=datasNode){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
					"Not root Group are not allowed!");  //$NON-NLS-1$
			return;
		}

		for(int i=0; i<selects.length; i++){
			if(selects[i].getParentItem()!=parent){
				MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
						"You can only group data within same child node!");  //$NON-NLS-1$
				return;
			}
			RefDataWrapper wrapper=(RefDataWrapper)selects[i].getData();
			XMLNode node=wrapper.getRefDataNode();
			if("dataGroup".equals(node.getNodeName())){
				MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
						"Chained Group are not allowed!");  //$NON-NLS-1$
				return;
			}
			if(access!=null && !access.equals(node.getAttrValue("access"))){
				MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
						new StringBuffer("You can only group ").append(access).append(" data!").toString());  //$NON-NLS-1$
				return;
			}
		}

		XMLNode pNode=datasNode;
		if(parent!=null){
			RefDataWrapper wrapper = (RefDataWrapper)parent.getData();
			pNode = wrapper.getRefDataNode();
		}

		if(groupId.length()==0){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
					Messages.getString("DataDicSelectPanel.GroupIdWarrningLabel"));  //$NON-NLS-1$
			return;
		}

		XMLNode aGNode=pNode.getChildNode(groupId);
		if(aGNode!=null){
			MessageDialog.openWarning(getShell(), Messages.getString("HostDataPanel.Warning_1"), //$NON-NLS-1$
					Messages.getString("DataDicSelectPanel.GroupIdDuplicatedWarrningLabel"));  //$NON-NLS-1$
			return;
		}

		XMLNode groupNode=new XMLNode("dataGroup");//dataGroup
		groupNode.setAttrValue("id",groupId);
		groupNode.setAttrValue("name",groupName);
		groupNode.setAttrValue("access",access);

		RefDataWrapper wrapper=(RefDataWrapper)selects[0].getData();
		XMLNode firstNode=wrapper.getRefDataNode();
		int idx=pNode.getChilds().indexOf(firstNode);
		pNode.add(groupNode,idx);
		for(int i=0; i<selects.length; i++){
			TreeItem item=selects[i];
			wrapper=(RefDataWrapper)item.getData();
			XMLNode aNode=wrapper.getRefDataNode();
			groupNode.add(aNode);
			pNode.remove(aNode);

			aNode.setAttrValue("access",null);
		}

		curNode=groupNode;
		curItem=null;
		setDataXMLNode(datasNode);
		if(curItem!=null){
			TreeItem[] anItems=new TreeItem[1];
			anItems[0]=curItem;
			trxDataTableTree.setSelection(anItems);
			trxDataTableTree.showItem(curItem);
		}
	}

	/**
	 * Acts only on a single selected row. A non-empty access is always written to the reference
	 * and its icon. The value goes to defaultValue and column 3 only when the row is neither a
	 * group nor a reference to a dataCollection entry. Value 5 with access private on a group
	 * therefore sets only the access.
	 */
	public void setInitialValue(String value,String access){
		TreeItem[] items=trxDataTableTree.getSelection();
		if(items.length!=1)
			return;

		RefDataWrapper refWrapper=(RefDataWrapper)items[0].getData();
		XMLNode node=refWrapper.getRefDataNode();

		boolean isCollection=false;
		if(refWrapper.getDataNode()!=null
				&& refWrapper.getDataNode().getNodeName().equals("dataCollection"))
			isCollection=true;
		if("dataGroup".equals(node.getNodeName()))
			isCollection=true;

		if(access.length()!=0){
			node.setAttrValue("access",access);
			items[0].setImage(2, this.getDataImages(access));
		}

		if(!isCollection){
			node.setAttrValue("defaultValue",value);
			items[0].setText(3,value);
		}
	}

	/**
	 * Returns a new vector for the selected rows. A row whose XML parent is a group or refCommData
	 * yields a fresh refData with a dotted refId, such as G.amt or CUST.name. Only the direct
	 * parent is prefixed, unlike setActivateItem. Other rows are included as their own reference
	 * node, not a copy, and only when top-level or directly under the root. An empty selection
	 * gives an empty vector.
	 */
	public Vector getSelectedDatas(){
		Vector datas=new Vector();
		TreeItem[] selectItems=trxDataTableTree.getSelection();
		if(selectItems.length<=0)
			return datas;

		for(int i=0; i<selectItems.length; i++){
			TreeItem selectedItem=selectItems[i];
			RefDataWrapper refWrapper=(RefDataWrapper)selectedItem.getData();

			XMLNode aNode=refWrapper.getRefDataNode();
			XMLNode pNode=aNode.getParent();
			if("dataGroup".equals(pNode.getNodeName())){
				XMLNode newNode=new XMLNode("refData");
				newNode.setAttrValue("refId",pNode.getAttrValue("id")+"."+aNode.getAttrValue("refId"));
				datas.addElement(newNode);
			}else if("refCommData".equals(pNode.getNodeName())){
				XMLNode newNode=new XMLNode("refData");
				newNode.setAttrValue("refId",pNode.getAttrValue("refId")+"."+aNode.getAttrValue("refId"));
				datas.addElement(newNode);
			}else{
				TreeItem pItem=selectedItem.getParentItem();
				if(pItem!=null){
					RefDataWrapper aWrapper=(RefDataWrapper)pItem.getData();
					XMLNode node=aWrapper.getRefDataNode();
					if(node!=datasNode)
						continue;
				}
				datas.addElement(refWrapper.getRefDataNode());
			}
		}

		return datas;
	}

	/**
	 * 取出选中的数据节点，数据组及公共数据下的数据以点号形式引用
	 * @return          选中的数据节点的集合
	 */
	public Vector getSelectedDatasX(){
		Vector datas=new Vector();
		TreeItem[] selectItems=trxDataTableTree.getSelection();
		if(selectItems.length<=0)
			return datas;

		for(int i=0; i<selectItems.length; i++){
			TreeItem selectedItem=selectItems[i];
			RefDataWrapper refWrapper=(RefDataWrapper)selectedItem.getData();

			XMLNode aNode=refWrapper.getRefDataNode();
			XMLNode pNode=aNode.getParent();

			//添加节点并规范化
			if("dataGroup".equals(pNode.getNodeName())){
				XMLNode newNode=new XMLNode("refData");
				newNode.setAttrValue("refId",pNode.getAttrValue("id")+"."+aNode.getAttrValue("refId"));
				datas.addElement(newNode);
			}else if("refCommData".equals(pNode.getNodeName())){
				XMLNode newNode=new XMLNode("refData");
				newNode.setAttrValue("refId",pNode.getAttrValue("refId")+"."+aNode.getAttrValue("refId"));
				datas.addElement(newNode);
			}else{
				TreeItem pItem=selectedItem.getParentItem();
				if(pItem!=null){
					RefDataWrapper aWrapper=(RefDataWrapper)pItem.getData();
					XMLNode node=aWrapper.getRefDataNode();
					if(node!=datasNode)
						continue;
				}
				datas.addElement(refWrapper.getRefDataNode());
			}
		}

		return datas;
	}

	/**
	 * A null id is stored but leaves the text field unchanged.
	 */
	public void setSelectedDataID(String id){
		if(id!=null && dataIDText!=null)
			dataIDText.setText(id);
		selectedDataId=id;
	}

	public String getSelectedDataID(){
		return selectedDataId;
	}

	/**
	 * After a refCommData selection this is the resolved CommonData node, and after grouping it is
	 * the new group node.
	 */
	public XMLNode getSelectedDataNode(){
		return curNode;
	}

	/**
	 * Returns the live vector itself, so callers see later renders and removals.
	 */
	public Vector getDatas(){
		return datas;
	}

	public void setDataIdText(Text text){
		dataIDText=text;
	}

	public void setItemActivityListener(TrxDataPanelActivityListener itemActivityListener) {
		this.itemActivityListener = itemActivityListener;
	}

	public Tree getTrxDataTableTree() {
		return trxDataTableTree;
	}

	/**
	 * Maps access kinds (private, templet, common, session) and node kinds (dataElement,
	 * dataGroup, dataCollection) to bundled icons, ignoring case. Any other value, null included,
	 * gives null, which TreeItem.setImage takes as no image.
	 */
	private Image getDataImages(String type){
		if("private".equalsIgnoreCase(type))
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/private.gif");
		else if("templet".equalsIgnoreCase(type))
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/templet.gif");
		else if("common".equalsIgnoreCase(type))
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/common.gif");
		else if("session".equalsIgnoreCase(type))
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/session.gif");
		else if("dataElement".equalsIgnoreCase(type))
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/dataElement.gif");
		else if("dataGroup".equalsIgnoreCase(type))
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/dataGroup.gif");
		else if("dataCollection".equalsIgnoreCase(type))
			return ResourceManager.getImage(TrxDataPanel.class,"/images/data/dataCollection.gif");

		return null;
	}

	/**
	 * Gives the node's access only for rows outside groups and collections. Directly under the
	 * root row, or under any other kind of row, it is returned as is. Under a row whose reference
	 * node is a dataGroup or dataCollection it is null. Any exception, such as a top-level row
	 * with no parent row, is swallowed, and the access read before it is returned.
	 */
	private String getItemAccess(TreeItem item, XMLNode node){
		String access=null;
		try{
			access=node.getAttrValue("access");
			TreeItem pItem=item.getParentItem();
			if(pItem==rootItem)
				return access;

			XMLNode pNode=((RefDataWrapper)pItem.getData()).getRefDataNode();
			String pName=pNode.getNodeName();
			if("dataCollection".equals(pName))
				return null;
			if("dataGroup".equals(pName))
				return null;
			return access;
		}catch(Exception e){
		}

		return access;
	}

}
