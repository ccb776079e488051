/*
 * Builds content-assist proposal lists for a JSP editor from a JspDocumentModel that describes the
 * caret position and an EditorProfile that lists the allowed tags and attributes. getProposalList
 * stores the model and content type in fields and merges the data nodes of the linked biz files.
 * Inside an XML tag it chooses attribute, value or tag proposals by the model's proposal type. In
 * the default partition it offers the allowed child tags, with a ReferenceBizProposal placed
 * first. The private helpers read those fields, so they only work after getProposalList has set
 * them, and setEmpTagProfile must be called first because every tag and attribute lookup goes
 * through empTagProfile.
 */
package com.obmerex.emp.ide.plugin.editors.jsp.documentModel;

import com.obmerex.emp.ide.plugin.editors.jsp.JSPTextEditor;
import com.obmerex.emp.ide.plugin.editors.jsp.contentassistant.AttributeProposal;
import com.obmerex.emp.ide.plugin.editors.jsp.contentassistant.EMPTagProposal;
import com.obmerex.emp.ide.plugin.editors.jsp.contentassistant.ReferenceBizProposal;
import com.obmerex.emp.ide.plugin.editors.jsp.contentassistant.ValueProposal;
import com.obmerex.emp.ide.plugin.editors.jsp.editor.PropertyEditorSuport;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementChild;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class CompletionProposalFactory {
	
	
	/**
	 * Model for the current request; replaced on each getProposalList call and read by all private
	 * helpers.
	 */
	private JspDocumentModel jspModel = null;

	private String contentType = null;

	/**
	 * Merged datas node from getRelativeBizDatas, handed to each EMPTagProposal and to property
	 * editors.
	 */
	private XMLNode bizDataNode = null;

	private JSPTextEditor editor = null;

	private EditorProfile empTagProfile = null;

	private IProject project = null;

	/**
	 * @param editor  JSP编辑器
	 */
	public CompletionProposalFactory(JSPTextEditor editor) {
		this.editor = editor;
		// Kept so getDatasFromBiz can resolve biz file paths against this project.
		this.project = editor.getProject();
	}
	
	/**
	 * 设置非EMP内置扩展标签
	 * @param empTagProfile 在editorprofile.xml中配置元素
	 */
	public void setEmpTagProfile(EditorProfile empTagProfile) {
		this.empTagProfile = empTagProfile;
	}

	/**
	 * 获取补助列表
	 * @param jspModel JSP文档模型
	 * @param contentType 文档模型类型
	 * @return 返回提示
	 */
	public List getProposalList(JspDocumentModel jspModel, String contentType) {
		this.jspModel = jspModel;
		this.contentType = contentType;
		// Must follow the jspModel assignment, because getRelativeBizDatas scans that model's
		// document for relativeBizFile markers.
		this.bizDataNode = getRelativeBizDatas();
		List proposalList = new ArrayList();
		// Any other content type returns the empty list.
		if ("__xml_tag".equals(contentType)) {
			proposalList = getEMPProposalList();
		} else if ("__dftl_partition_content_type".equals(contentType)) {
			// If the model's prefix is null, each tag proposal inserts at the caret and replaces
			// nothing.
			proposalList = getEMPTagProposal();
			// 在BODY 中, 键入<: 列出引用业务对象参数
			proposalList.add(0, new ReferenceBizProposal(jspModel.getOffset(), editor));
		}
		return proposalList;
	}
	
	private ArrayList getEMPProposalList() {
		int pType = jspModel.getProposalType();
		System.out.println(pType + "=" + jspModel.getCurrentPrefix());
		ArrayList result = new ArrayList();
		switch (pType) {
		case JspDocumentModel.ATTRIBUTE_PROPOSAL:
			result = getAttributeProposal();
			break;
		// BEFORETAG and EMPTAG both give tag proposals; they differ only in the prefix the model
		// set, which is null for BEFORETAG. NO_PROPOSAL matches no case and leaves the list empty.
		case JspDocumentModel.BEFORETAG_PROPOSAL:
			result = getEMPTagProposal();
			break;
		case JspDocumentModel.VALUE_PROPOSAL:
			result = getValueProposal();
			break;
		case JspDocumentModel.EMPTAG_PROPOSAL:
			result = getEMPTagProposal();
			break;
		}

		return result;
	}

	/**
	 * Returns null when no attribute of the tag matches the edited name, or when any lookup
	 * throws, for example when the tag is not in the profile.
	 */
	private ArrayList getValueProposal() {
		try {
			String tagName = jspModel.getTagName();
			String attrName = jspModel.getCurAttrName();
			Element empTag = empTagProfile.getElement(tagName);
			Vector attrs = empTag.getAttributes();
			ArrayList valueList = new ArrayList();

			for (int i = 0; i < attrs.size(); i++) {
				ElementAttribute attr = (ElementAttribute) attrs.elementAt(i);
				if (attr.getAttrID().equals(attrName)) {
					int length = jspModel.getValueLength();
					// The range starts at the opening quote: for name="ab" with the caret after b,
					// the prefix is "ab", start is offset-3, valueLength is 3 and length is 4,
					// which covers "ab" with both quotes.
					valueList = getValueList(attr, jspModel.getOffset()
							- jspModel.getCurrentPrefix().length() - 1,
							length + 1);
					return valueList;
				}
			}
		} catch (Exception e) {
			
		}
		return null;
	}

	/**
	 * Sources are tried in order: boolean type gives true and false, then a value map with
	 * descriptions, then a plain value list, then a property editor class.
	 */
	private ArrayList getValueList(ElementAttribute attr, int start, int length) {
		ArrayList valueList = new ArrayList();
		ValueProposal valueProposal = null;
		if (attr.getAttrType() != null
				&& attr.getAttrType().equals("boolean")) {
			valueProposal = new ValueProposal("true",start, length);
			valueList.add(valueProposal);
			valueProposal = new ValueProposal("false",start, length);
			valueList.add(valueProposal);
		} else if (attr.getValueMapList() != null) {
			for (int i = 0; i < attr.getValueMapList().size(); i++) {
				String aValue = (String) attr.getValueMapList().elementAt(i);
				String aDesc = (String) attr.getValueList().elementAt(i);
				valueProposal = new ValueProposal(aValue,aDesc ,start, length);
				valueList.add(valueProposal);
			}
		} else if (attr.getValueList() != null) {
			for (int i = 0; i < attr.getValueList().size(); i++) {
				String aValue = (String) attr.getValueList().elementAt(i);
				valueProposal = new ValueProposal(aValue, start, length);
				valueList.add(valueProposal);
			}

		} else if (attr.getAttrEditorClass()!=null) {
			try {
				String editorClass = attr.getAttrEditorClass();
				if (editorClass != null) {
					// The class must be a PropertyEditorSuport with a no-arg constructor; the
					// three reflection exceptions caught below are printed and leave the list
					// empty.
					PropertyEditorSuport editorSuport = (PropertyEditorSuport) Class
							.forName(editorClass).newInstance();
					editorSuport.setDataEditorProfile(editor
							.getDataEditorProfile());
					editorSuport.setDataDictionary(editor.getDataDictionary());
					editorSuport.setChannelSettings(editor.getChannelSettings());
					editorSuport.setCommonDataNode(editor.getCommonDataNode());
					editorSuport.setExternResource(editor.getExternResource());
					editorSuport.setRefDataNode(bizDataNode);
					valueList = editorSuport.getPropertyValueList(jspModel
							.getCurrentPrefix(), start, length);
				}

			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return valueList;
	}

	/**
	 * Offers every allowed child tag whose name starts with the typed prefix; an empty prefix
	 * keeps all of them.
	 */
	private ArrayList getEMPTagProposal() {
		String currentPrefix = jspModel.getCurrentPrefix();
		Vector empTags = getAllowEMPTags();
		ArrayList result = new ArrayList();
		for (int i = 0; i < empTags.size(); i++) {
			Element tag = (Element) empTags.elementAt(i);
			int start = jspModel.getOffset();
			int length = 0;

			if (currentPrefix != null) {
				if (currentPrefix.length() != 0
						&& !tag.getElementName().startsWith(currentPrefix)) {
					continue;
				}
				// The range includes the '<': typing <ta gives prefix "ta", start offset-3 and
				// length 3, so "<ta" is replaced.
				start = start - currentPrefix.length() - 1;
				length = currentPrefix.length() + 1;
			}

			EMPTagProposal cp = new EMPTagProposal(tag, start, length, editor);
			cp.setBizDataNode(bizDataNode);
			result.add(cp);
		}
		return result;
	}

	/**
	 * Uses the enclosing tag's profile entry, or BODY when the parent name is unknown to the
	 * profile or null, and adds the child elements in profile order.
	 */
	private Vector getAllowEMPTags() {
		Vector allowChilds = new Vector();
		String pTagName = jspModel.getParentTagName();
		Element parentTag = empTagProfile.getElement(pTagName);
		if (parentTag == null) {
			parentTag = empTagProfile.getElement("BODY");
		}
		Vector childs = parentTag.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			ElementChild eChild = (ElementChild) childs.elementAt(i);

			allowChilds.add(empTagProfile.getElement(eChild.getChildElementId()));
		}

		return allowChilds;
	}

	/**
	 * Skips attributes already on the tag; returns null if any lookup throws.
	 */
	private ArrayList getAttributeProposal() {
		try {
			String currentPrefix = jspModel.getCurrentPrefix();
			Element empTag = empTagProfile.getElement(jspModel.getTagName());
			Vector attrs = empTag.getAttributes();
			ArrayList result = new ArrayList();
			for (int i = 0; i < attrs.size(); i++) {
				ElementAttribute attr = (ElementAttribute) attrs.elementAt(i);
				if (!jspModel.getAttributes().contains(attr.getAttrID())) {
					int start = jspModel.getOffset();
					int length = 0;
					if (currentPrefix != null) {
						if (currentPrefix.length() != 0
								&& !attr.getAttrID().startsWith(currentPrefix)) {
							continue;
						}
						// Unlike tags, only the typed name is replaced: for " col" the prefix
						// "col" gives start offset-3 and length 3, and the space stays.
						start = start - currentPrefix.length();
						length = currentPrefix.length();
					}
					AttributeProposal cp = new AttributeProposal(attr, start,
							length, editor);
					result.add(cp);
				}
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 从JSP文档模型中关联业务对象里的业务元素列表
	 * @return 返回业务元素集合
	 */
	public XMLNode getRelativeBizDatas() {
		// Every dataGroup is kept, refData and refCommData are kept only when getChildNode finds
		// no node with the same refId, and other node kinds are dropped.
		XMLNode datasNode = new XMLNode("datas");
		List bizFiles = jspModel.getRelativeBizFile();
		for (int i = 0; i < bizFiles.size(); i++) {
			XMLNode bizDatas = getDatasFromBiz((String) bizFiles.get(i));
			if (bizDatas != null) {
				for (int j = 0; j < bizDatas.getChilds().size(); j++) {
					XMLNode aNode = (XMLNode) bizDatas.getChilds().elementAt(j);
					if ("dataGroup".equals(aNode.getNodeName())) {
						datasNode.add(aNode);
					} else if (("refData".equals(aNode.getNodeName()) || "refCommData"
							.equals(aNode.getNodeName()))
							&& datasNode.getChildNode("refId", aNode
									.getAttrValue("refId")) == null) {
						datasNode.add(aNode);

					}
				}

			}
		}

		return datasNode;
	}

	/**
	 * 从业务对象文件中获取业务元素
	 * @param bizFile 业务对象文件
	 * @return 返回业务元素
	 */
	private XMLNode getDatasFromBiz(String bizFile) {
		try {
			// Any failure, such as a missing file or a missing datas child, is printed and returns
			// null, so the caller skips that file.
			IFile biz = IDEContent.getFile(this.project, bizFile, "biz");
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode bizNode = (XMLNode) xmlLoader.loadXMLFile(biz.getLocation()
					.toString());
			return bizNode.getChild("datas");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
