package com.obmerex.ide.reverse.engin;

import com.obmerex.ide.editor.XMLNode;

/**
 * Converts xmlWrap-based definitions into a format node holding a datas child tagged
 * WrapXMLFormat.
 */
public class WrapXMLFormatConverter implements FormatConverter{
	/**
	 * Second lookup scope for refFmt; while null, only the source node's parent is searched.
	 */
	private XMLNode commonFmtDefNode;
	/**
	 * Written as packageType on every datas node built here and returned by getPackageType.
	 */
	private String pkgType = "WrapXMLFormat";
	
	public void setCommonFmtDefNode(XMLNode node){
		this.commonFmtDefNode = node;
	}
	
	/**
	 * Returns null when there is no xmlWrap child. That child's children become the datas entries
	 * in source order.
	 */
	public XMLNode convertFormat(XMLNode srcNode){
		// Only the children of this xmlWrap are read; its own tagName is not carried into the
		// result.
		XMLNode recordNode = srcNode.getChild("xmlWrap");
		if(recordNode==null)
			return null;
		XMLNode fmtNode = new XMLNode("format");
		XMLNode lastNode = null;
		XMLNode datasNode = new XMLNode("datas");
		fmtNode.add(datasNode);
		fmtNode.setAttrValue("id", srcNode.getAttrValue("id"));
		datasNode.setAttrValue("packageType", this.pkgType);
		for(int i = 0;i < recordNode.getChilds().size();i ++){
			XMLNode childNode = (XMLNode)recordNode.getChilds().elementAt(i);
			String nodeName = childNode.getNodeName();
			// The header adds no entry; it only sets version and encoding on datas.
			if("xmlHead".equals(nodeName)){
				datasNode.setAttrValue("version",childNode.getAttrValue("version"));
				datasNode.setAttrValue("encoding",childNode.getAttrValue("encoding"));
			}else if("xmlConstantTag".equals(nodeName)){
				// A constant entry is marked by refId "constant" and constant "true"; the source
				// value and format become constValue and constFormat, and tagName becomes xmlTag.
				XMLNode refNode = new XMLNode("refData");
				refNode.setAttrValue("refId", "constant");
				refNode.setAttrValue("xmlTag", childNode.getAttrValue("tagName"));
				refNode.setAttrValue("constant", "true");
				refNode.setAttrValue("constValue", childNode.getAttrValue("value"));
				refNode.setAttrValue("constFormat", childNode.getAttrValue("format"));
				datasNode.add(refNode);
			}else if("xmlWrap".equals(nodeName)){
				// Nested wrappers keep their nesting as dataGroup entries instead of being
				// flattened into datas.
				XMLNode aNode = convertXMLWrapNode(childNode);
				datasNode.add(aNode);
			}else if("xmlFullTag".equals(nodeName)){
				XMLNode refNode = new XMLNode("refData");
				String dataName = childNode.getAttrValue("dataName");
				refNode.setAttrValue("refId", dataName);
				refNode.setAttrValue("xmlTag", childNode.getAttrValue("tagName"));
				datasNode.add(refNode);
			}else if("xmlIColl".equals(nodeName)){
				XMLNode iCollNode = convertICollFormat(childNode);
				datasNode.add(iCollNode);
			}else if("refFmt".equals(nodeName)){
				// Resolution runs only in this loop, so a refFmt inside a nested wrapper or
				// collection adds nothing. The referenced definition is converted with these same
				// rules.
				XMLNode fmtDefNode = srcNode.getParent().findChildNode(childNode.getAttrValue("refId"));
				if(fmtDefNode == null && commonFmtDefNode!=null){
					fmtDefNode = commonFmtDefNode.findChildNode(childNode.getAttrValue("refId"));
				}
				if(fmtDefNode!=null){
					XMLNode aFmtNode = convertFormat(fmtDefNode);
					// A referenced definition without an xmlWrap child converts to null and
					// contributes no entries.
					aFmtNode = aFmtNode==null ? null : aFmtNode.getChild("datas");
					for(int k=0;aFmtNode!=null && k<aFmtNode.getChilds().size();k++)
						datasNode.add((XMLNode)aFmtNode.getChilds().elementAt(k));
				}
			}
		}
		return fmtNode;
	}
	/**
	 * Each wrapper becomes a dataGroup labelled "group" with the source tagName as xmlTag.
	 * Recursion follows the nesting depth.
	 */
	private XMLNode convertXMLWrapNode(XMLNode srcNode){
		// Every wrapper gets the same label; xmlTag is what tells groups apart.
		XMLNode fmtNode = new XMLNode("dataGroup");
		fmtNode.setAttrValue("label", "group");
		fmtNode.setAttrValue("xmlTag",srcNode.getAttrValue("tagName"));
		// Handles the same four entry kinds as convertICollFormat; xmlHead and refFmt are not
		// recognised at this depth.
		for(int i = 0;i < srcNode.getChilds().size();i ++){
			XMLNode childNode = (XMLNode)srcNode.getChilds().elementAt(i);
			String nodeName = childNode.getNodeName();
			if("xmlWrap".equals(nodeName)){
				XMLNode aNode = convertXMLWrapNode(childNode);
				fmtNode.add(aNode);
			}else if("xmlFullTag".equals(nodeName)){
				XMLNode refNode = new XMLNode("refData");
				String dataName = childNode.getAttrValue("dataName");
				refNode.setAttrValue("refId", dataName);
				refNode.setAttrValue("xmlTag", childNode.getAttrValue("tagName"));
				fmtNode.add(refNode);
			}else if("xmlConstantTag".equals(nodeName)){
				XMLNode refNode = new XMLNode("refData");
				refNode.setAttrValue("refId", "constant");
				refNode.setAttrValue("xmlTag", childNode.getAttrValue("tagName"));
				refNode.setAttrValue("constant", "true");
				refNode.setAttrValue("constValue", childNode.getAttrValue("value"));
				refNode.setAttrValue("constFormat", childNode.getAttrValue("format"));
				fmtNode.add(refNode);
			}else if("xmlIColl".equals(nodeName)){
				XMLNode iCollNode = convertICollFormat(childNode);
				fmtNode.add(iCollNode);
			}
		}
		return fmtNode;
	}
	
	
	/**
	 * Always returns a node, even when the source has no children.
	 */
	private XMLNode convertICollFormat(XMLNode srcNode){
		// Each xmlIColl maps to one refColl whose refId, iCollTimes, append and xmlTag come from
		// the collection element, with its children converted beneath it.
		XMLNode fmtNode = new XMLNode("format");
		// Built as "format" and renamed at once, so the result is a refColl.
		fmtNode.setNodeName("refColl");
		String dataName = srcNode.getAttrValue("dataName");
		fmtNode.setAttrValue("refId", dataName);
		// The repeat count is stored as iCollTimes here, not as times as in StringFmt collections.
		fmtNode.setAttrValue("iCollTimes", srcNode.getAttrValue("times"));
		fmtNode.setAttrValue("append", srcNode.getAttrValue("append"));
		fmtNode.setAttrValue("xmlTag", srcNode.getAttrValue("tagName"));
		for(int i = 0;i < srcNode.getChilds().size();i ++){
			XMLNode childNode = (XMLNode)srcNode.getChilds().elementAt(i);
			String nodeName = childNode.getNodeName();
			// Wrappers inside a collection become dataGroup children, and convertXMLWrapNode can
			// call back here, so any mix of nesting is followed.
			if("xmlWrap".equals(nodeName)){
				XMLNode aNode = convertXMLWrapNode(childNode);
				fmtNode.add(aNode);
			}else if("xmlFullTag".equals(nodeName)){
				XMLNode refNode = new XMLNode("refData");
				// The local is reused, but refId on the refColl was already set above, so this
				// does not change it.
				dataName = childNode.getAttrValue("dataName");
				refNode.setAttrValue("refId", dataName);
				refNode.setAttrValue("xmlTag", childNode.getAttrValue("tagName"));
				fmtNode.add(refNode);
			}else if("xmlConstantTag".equals(nodeName)){
				XMLNode refNode = new XMLNode("refData");
				refNode.setAttrValue("refId", "constant");
				refNode.setAttrValue("xmlTag", childNode.getAttrValue("tagName"));
				refNode.setAttrValue("constant", "true");
				refNode.setAttrValue("constValue", childNode.getAttrValue("value"));
				refNode.setAttrValue("constFormat", childNode.getAttrValue("format"));
				fmtNode.add(refNode);
			}else if("xmlIColl".equals(nodeName)){
				XMLNode iCollNode = convertICollFormat(childNode);
				fmtNode.add(iCollNode);
			}
		}
		return fmtNode;
	}
	/**
	 * Only these two tags are advertised, though xmlConstantTag, xmlIColl and refFmt are converted
	 * too.
	 */
	public String[] getSupportedTags(){
		// Returned as a new array on each call.
		String[] tags = new String[]{"xmlWrap","xmlFullTag"};
		return tags;
	}
	/**
	 * Fixed for this converter; the same value is stamped on every datas node it builds.
	 */
	public String getPackageType(){
		return this.pkgType;
	}
}
