/*
 * Parses the text around a caret offset in a JSP document to decide which kind of completion
 * applies, and to collect the enclosing tag's name, its attributes and the attribute being edited.
 * The static createJspDocMode always builds the model but only analyses it when the offset is in
 * the __xml_tag partition. Analysis first classifies the position by scanning back to the nearest
 * separator, then parses the enclosing tag, then, for values, reads the attribute name and value.
 * findSeparatorIdx defines which characters end a token for all these scans. getParentTagName
 * builds further models for earlier tags and picks the first one whose end lies past the caret.
 */
package com.obmerex.emp.ide.plugin.editors.jsp.documentModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * JSP 文档模型, 用于出来配置区域下的文档结构
 */
public class JspDocumentModel {

	/**
	 * Kinds set by determiningProposalType; NO_PROPOSAL is kept when the model is never analysed.
	 */
	public static final int NO_PROPOSAL = 0;

	public static final int EMPTAG_PROPOSAL = 1;

	public static final int ATTRIBUTE_PROPOSAL = 2;

	public static final int VALUE_PROPOSAL = 3;

	public static final int BEFORETAG_PROPOSAL = 4;

	private IDocument document = null;

	// 在文档中的实际位置
	private int offset = 0;
	
	// 标签在文档中开始位置
	private int startOffset = -1;
	
	/**
	 * Index just past the '>' of a self-closing tag, or just past the matching close tag; -1 when
	 * not found.
	 */
	private int endOffset = -1;

	private FindReplaceDocumentAdapter docAdapter;

	private int proposalType = NO_PROPOSAL;

	// 当前前缀
	private String currentPrefix = null;

	// 属性名称
	private String curAttrName = null;

	// 属性值
	private String curValue = null;

	/**
	 * Distance from the opening quote to the closing quote of the value being edited; 0 otherwise.
	 */
	private int valueLength = 0;

	// 标签名称
	private String tagName = null;

	// 标签的属性:
	private List attributes = new ArrayList();

	/**
	 * 构造器
	 * 
	 * @param document
	 * @param offset
	 */
	public JspDocumentModel(IDocument document, int offset) {
		this.document = document;
		this.offset = offset;
		this.docAdapter = new FindReplaceDocumentAdapter(document);
	}

	/**
	 * 创建一个JSP的文档模型
	 * @param document 文档
	 * @param offset 偏移量
	 * @return 返回JSP的文档模型
	 */
	public static JspDocumentModel createJspDocMode(IDocument document,
			int offset) {
		JspDocumentModel model = new JspDocumentModel(document, offset);
		try {
			if ("__xml_tag".equals(document
					.getContentType(offset))) {
				model.createJspDocMode();
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 创建一个模型
	 */
	public void createJspDocMode() {
		// The type is found first because it sets currentPrefix and startOffset. The tag is not
		// parsed for BEFORETAG because the caret sits on the '<' itself.
		proposalType = determiningProposalType();

		if (proposalType != NO_PROPOSAL && proposalType != BEFORETAG_PROPOSAL) {
			// 依据当前的指针寻找当前的标签部分文档
			this.analyseTagNode();
		}

		if (proposalType == VALUE_PROPOSAL) {
			// 依据当前的指针寻找当前属性名称和值,
			this.analyseEditingdAttribute();
		}
	}

	/**
	 * 判断提示类型
	 * @return 返回提示类型
	 */
	private int determiningProposalType() {
		try {
			if (docAdapter.charAt(offset) == '<') {
				startOffset = offset;
				valueLength = 0;
				currentPrefix = null;
				return BEFORETAG_PROPOSAL;
			}
			// The separator before the caret decides the kind: for "<tag na" with the caret after
			// a, a space is found, giving ATTRIBUTE_PROPOSAL with prefix "na".
			int separator = findSeparatorIdx(docAdapter, offset, true);
			char sepChar = docAdapter.charAt(separator);
			currentPrefix = docAdapter.subSequence(separator + 1, offset)
					.toString();
			switch (sepChar) {
			case '<':
				return EMPTAG_PROPOSAL;
				// 空格则是属性
			case ' ':
				return ATTRIBUTE_PROPOSAL;
				// 如果是"则向后，"
			case '"':
				int idx;
				idx = findSeparatorIdx(docAdapter, separator, false);
				// A value needs '="' before the caret and a closing quote reached forward; if the
				// value holds a space, the forward scan stops there and no proposal is made.
				if (docAdapter.charAt(separator - 1) == '=' && idx >= 0
						&& docAdapter.charAt(idx) == '"') {
					this.valueLength = idx - separator;
					return VALUE_PROPOSAL;
				} else {
					valueLength = 0;
					currentPrefix = null;
					return NO_PROPOSAL;
				}
			// '/', '=', '>' and CR give no proposal.
			default:
				valueLength = 0;
				currentPrefix = null;
			}
			return NO_PROPOSAL;
		} catch (Exception e) {
			valueLength = 0;
			currentPrefix = null;
			return NO_PROPOSAL;
		}
	}

	/**
	 * 寻找分割器
	 * @param docAdapter 文档匹配适配器
	 * @param idx 偏移量
	 * @param backward 是否向后循环
	 * @return 返回分割器
	 */
	private int findSeparatorIdx(FindReplaceDocumentAdapter docAdapter,
			int idx, boolean backward) {
		try {
			char curChar ='\0';
			if (backward) {
				curChar = docAdapter.charAt(--idx);
			} else {
				curChar = docAdapter.charAt(++idx);
			}
			while (curChar != ' ' && curChar != '/' && curChar != '='
					&& curChar != '"' && curChar != '<' && curChar != '>'
					&& curChar != '\r') {
				if (backward) {
					curChar = docAdapter.charAt(--idx);
				} else {
					curChar = docAdapter.charAt(++idx);
				}
			}
			return idx;
		} catch (Exception e) {

		}
		return -1;
	}

	/**
	 * 解析标签节点
	 */
	private void analyseTagNode() {
		try {
			//定位到离offset最近的<
			startOffset = docAdapter.find(offset, "<", false, true, false, true)
					.getOffset();
			//寻找下一个分隔符
			int separator = findSeparatorIdx(docAdapter, startOffset + 1, false);
			if (separator < 0) {
				return;
			}
			int idx = separator;
			if ((docAdapter.charAt(separator) != ' ')
					&& (docAdapter.charAt(separator) != '/')
					&& (docAdapter.charAt(separator) != '>')) {
				return;
			}
			this.tagName = docAdapter.subSequence(startOffset + 1, separator)
					.toString();

			if (docAdapter.charAt(separator) == '>') {
				// Stepping back one lets the loop's forward scan land on this same '>'.
				separator = separator - 1;
			}
			String attrName = null;
			String value = null;
			boolean isSingleTag = true;
			// '=' records the text since the last separator as an attribute name, and a space
			// moves on. '>' ends the tag, which is self-closing when '/' comes before it. '<' or
			// leaving the tag partition stops. A quote or '/' moves the start forward by one
			// character.
			while (true) {
				idx = findSeparatorIdx(docAdapter, separator, false);
				if (idx < 0) {
					return;
				}
				char ch = docAdapter.charAt(idx);
				if (ch == '=') {
					attrName = docAdapter.subSequence(separator + 1,
							idx).toString();
					attributes.add(attrName);
					separator = idx;
					continue;
				} else if (ch == ' ') {
					separator = idx;
					continue;
				} else if (ch == '>') {
					if (docAdapter.charAt(idx - 1) == '/') {
						isSingleTag = true;
					} else {
						isSingleTag = false;
					}
					endOffset = idx + 1;
					break;
				} else if (ch == '<' || document.getContentType(idx) != "__xml_tag") 
				{
					break;
				}
				separator = separator + 1;
			}

			if (isSingleTag == false) {
				// 找到配对的标签
				String closeTag = new StringBuffer("</").append(tagName)
						.append(">").toString();
				IRegion region = docAdapter.find(endOffset, closeTag, true,
						true, false, true);
				// Each same-named tag opened before the candidate close moves the match one further.
				int searchIdx = endOffset;
				while (region != null) {
					IRegion open = docAdapter.find(searchIdx, "<" + tagName
							+ "[\\s/>]", true, true, false, true);
					if (open == null || open.getOffset() > region.getOffset()) {
						break;
					}
					searchIdx = open.getOffset() + open.getLength();
					IRegion gt = docAdapter.find(open.getOffset(), ">", true,
							true, false, false);
					// A same-named open tag whose '>' follows '/' is self-closing, so it does not
					// push the match past a close tag.
					if (gt != null && docAdapter.charAt(gt.getOffset() - 1) != '/') {
						region = docAdapter.find(region.getOffset()
								+ region.getLength(), closeTag, true, true,
								false, true);
					}
				}
				if (region == null) {
					// Without a matching close, getParentTagName never treats this tag as
					// containing the caret.
					endOffset = -1;
					return;
				}
				// Adds 3 for "</" and ">": "</div>" at 100 gives 106.
				endOffset = region.getOffset() + tagName.length() + 3;

			}

		} catch (BadLocationException e) {

		}
	}
	
	public int getEndOffset() {
		return endOffset;
	}

	/**
	 * 取得当前正在编辑的属性名和属性值
	 */
	private void analyseEditingdAttribute() {
		try {

			// Uses the nearest '="' before the caret; the name must be preceded by a space, or
			// nothing is set.
			int sepIdx = docAdapter.find(offset, "=\"", false, true, false, true)
					.getOffset();
			int endIdx = this.findSeparatorIdx(docAdapter, sepIdx + 2, false);

			int startIdx = this.findSeparatorIdx(docAdapter, sepIdx, true);

			if (docAdapter.charAt(startIdx) != ' ') {
				return;
			}
			this.curAttrName = docAdapter.subSequence(startIdx + 1, sepIdx)
					.toString();
			this.curValue = docAdapter.subSequence(sepIdx + 2, endIdx)
					.toString();
			
		} catch (BadLocationException e) {
		}

	}

	/**
	 * 返回业务对象的文件全路径, 返回0个或多个元素
	 * 
	 * @return 返回集合
	 */
	public List getRelativeBizFile() {
		// Only markers whose text lies in the __xml_comment partition count. Each path ends at the
		// next separator, so it stops at '/' or a space as well as at the quote.
		List bizList = new ArrayList();
		try {
			IRegion region;
			int idx = 0;
			while (true) {
				region = docAdapter.find(idx,
						"relativeBizFile=\"", true,
						true, false, true);
				if (region == null) {
					break;
				}
				int startIdx = region.getOffset() + region.getLength();
				int endIdx = this.findSeparatorIdx(docAdapter, startIdx, false);
				if (document.getContentType(startIdx) == "__xml_comment") {
					String bizFilePath = docAdapter.subSequence(startIdx,
							endIdx).toString();
					bizList.add(bizFilePath);
					idx = endIdx + 1;
				} else {
					idx = startIdx + 1;
				}
			}

		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return bizList;
	}

	/**
	 * 找到父标签
	 * @return 返回父标签名称
	 */
	public String getParentTagName() {
		String pTagName = null;
		try {
			int idx = offset;
			if (proposalType != NO_PROPOSAL) {
				// Starts before the current tag's '<', so the tag is not taken as its own parent.
				idx = startOffset - 1;
			}
			IRegion first = docAdapter.find(idx, "<", false, true, false, true);
			idx = first == null ? -1 : first.getOffset();
			while (idx >= 0) {

				// Close tags and '<' outside the tag partition are skipped; each other tag is
				// parsed from the character after '<'.
				if (docAdapter.charAt(idx + 1) != '/'
						&& "__xml_tag".equals(document
								.getContentType(idx))) {

					JspDocumentModel pTagModel = createJspDocMode(document,
							idx + 1);
					int endIdx = pTagModel.getEndOffset();
					// 标签结束位置在当前位置之后, 即为包含当前位置的父标签
					if(endIdx > offset) {
						pTagName = pTagModel.getTagName();
						break;
					}
					
				}
				// Decrementing first makes the backward search begin before the '<' just checked.
				IRegion prev = docAdapter.find(--idx, "<", false, true, false,
						true);
				idx = prev == null ? -1 : prev.getOffset();

			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return pTagName;
	}

	/**
	 * 当前标签已经存在的属性列表
	 * @return 返回属性名称
	 */
	public List getAttributes() {
		// Returns the model's own list, filled by analyseTagNode.
		return attributes;
	}

	public String getCurAttrName() {
		return this.curAttrName;
	}

	/**获取前缀
	 * @return 返回前缀
	 */
	public String getCurrentPrefix() {
		return this.currentPrefix;
	}

	/**
	 * 获取当前值
	 * @return 返回当前值
	 */
	public String getCurValue() {
		return this.curValue;
	}

	/**
	 * 获取提示类型 
	 * @return 返回提示类型
	 */
	public int getProposalType() {
		return this.proposalType;
	}

	/**
	 * 获取当前标签名称
	 * @return 返回当前标签名称
	 */
	public String getTagName() {
		return this.tagName;
	}

	public int getValueLength() {
		return this.valueLength;
	}
	
	public int getOffset() {
		return offset;
	}

	public IDocument getDocument() {
		return document;
	}
}
