/*
 * Turns a source format definition, whose record child lists fields, constants, delimiters,
 * references and collections, into a new tree: a format node with the source id holding one datas
 * child tagged with the package type, and refData or refColl entries in record order.
 * convertFormat walks the record children and attaches each delim and nullCheck to the entry
 * created just before it. refFmt entries are looked up among the source's siblings, then in the
 * node given to setCommonFmtDefNode, converted recursively, and their entries spliced in.
 * Collections go through convertICollFormat, which recurses for nested collections.
 */
package com.obmerex.ide.reverse.engin;

import com.obmerex.ide.editor.XMLNode;

/**
 * Converts a record-based string format definition into a format node holding a single datas child
 * tagged StringFmt.
 */
public class StringFormatConverter implements FormatConverter {
	/**
	 * Second lookup scope for refFmt; while null, only the source node's parent is searched.
	 */
	private XMLNode commonFmtDefNode;
	/**
	 * Written as packageType on every datas node built here and returned by getPackageType.
	 */
	private String pkgType = "StringFmt";

	public void setCommonFmtDefNode(XMLNode node) {
		commonFmtDefNode = node;
	}

	/**
	 * Returns null when the source has no record child. Output entries keep the source order.
	 */
	public XMLNode convertFormat(XMLNode srcNode) {
		XMLNode recordNode = srcNode.getChild("record");
		if (recordNode == null)
			return null;
		XMLNode fmtNode = new XMLNode("format");
		// Most recent refData entry; the delim and nullCheck elements that follow it modify it
		// instead of adding entries.
		XMLNode lastNode = null;
		XMLNode datasNode = new XMLNode("datas");
		fmtNode.add(datasNode);
		fmtNode.setAttrValue("id", srcNode.getAttrValue("id"));
		datasNode.setAttrValue("packageType", this.pkgType);
		for (int i = 0; i < recordNode.getChilds().size(); i++) {
			XMLNode childNode = (XMLNode) recordNode.getChilds().elementAt(i);
			// Tags not matched by any branch below add nothing.
			String nodeName = childNode.getNodeName();
			// fieldType keeps the source tag, so fString and fIDString entries stay
			// distinguishable.
			if ("fString".equals(nodeName) || "fIDString".equals(nodeName)) {
				XMLNode refNode = new XMLNode("refData");
				String dataName = childNode.getAttrValue("dataName");
				refNode.setAttrValue("refId", dataName);
				refNode.setAttrValue("fieldType", nodeName);
				lastNode = refNode;
				datasNode.add(refNode);
			} else if ("constant".equals(nodeName)) {
				XMLNode refNode = new XMLNode("refData");
				refNode.setAttrValue("refId", "constant");
				refNode.setAttrValue("value", childNode.getAttrValue("value"));
				refNode.setAttrValue("fieldType", nodeName);
				lastNode = refNode;
				datasNode.add(refNode);
			} else if ("delim".equals(nodeName)) {
				// A delim before any entry is dropped. Example: fString a, delim ",", delim ";"
				// gives a delimChar of "," and a delimChar1 of ";"; a third delim would overwrite
				// delimChar1.
				if (lastNode != null) {
					if (lastNode.getAttrValue("delimChar") != null)
						lastNode.setAttrValue("delimChar1", childNode.getAttrValue("delimChar"));
					else
						lastNode.setAttrValue("delimChar", childNode.getAttrValue("delimChar"));
				}
			} else if ("nullCheck".equals(nodeName)) {
				lastNode.setAttrValue("nullable", "true");
			} else if ("refFmt".equals(nodeName)) {
				// The referenced definition goes through the same rules, so its own refFmt entries
				// expand as well. lastNode is not moved, so a delim after a refFmt still lands on
				// the entry before it.
				XMLNode fmtDefNode = srcNode.getParent().findChildNode(
						childNode.getAttrValue("refId"));
				if (fmtDefNode == null && commonFmtDefNode != null) {
					fmtDefNode = commonFmtDefNode.findChildNode(childNode.getAttrValue("refId"));
				}
				XMLNode aFmtNode = fmtDefNode != null ? convertFormat(fmtDefNode) : null;
				if (aFmtNode != null) {
					// Only the datas children are copied; the referenced format's id and
					// packageType are discarded.
					aFmtNode = aFmtNode.getChild("datas");
					for (int k = 0; k < aFmtNode.getChilds().size(); k++)
						datasNode.add((XMLNode) aFmtNode.getChilds().elementAt(k));
				}
			} else if ("iCollF".equals(nodeName) || "iColl".equals(nodeName)) {
				XMLNode iCollNode = convertICollFormat(childNode);
				// A collection with no record child converts to null and is skipped.
				if (iCollNode == null)
					continue;
				// The collection's own id stays; refId, times and append come from the collection
				// element.
				iCollNode.setNodeName("refColl");
				String dataName = childNode.getAttrValue("dataName");
				iCollNode.setAttrValue("refId", dataName);
				iCollNode.setAttrValue("times", childNode.getAttrValue("times"));
				iCollNode.setAttrValue("append", childNode.getAttrValue("append"));
				datasNode.add(iCollNode);
			}
		}
		return fmtNode;
	}

	/**
	 * Collection variant: entries go straight under the node with no datas wrapper and no
	 * fieldType. Only fString is mapped, and a delim always overwrites a single delimChar.
	 */
	private XMLNode convertICollFormat(XMLNode srcNode) {
		XMLNode recordNode = srcNode.getChild("record");
		if (recordNode == null)
			return null;
		XMLNode fmtNode = new XMLNode("format");
		XMLNode lastNode = null;
		fmtNode.setAttrValue("id", srcNode.getAttrValue("id"));
		for (int i = 0; i < recordNode.getChilds().size(); i++) {
			XMLNode childNode = (XMLNode) recordNode.getChilds().elementAt(i);
			String nodeName = childNode.getNodeName();
			if ("fString".equals(nodeName)) {
				XMLNode refNode = new XMLNode("refData");
				String dataName = childNode.getAttrValue("dataName");
				refNode.setAttrValue("refId", dataName);
				lastNode = refNode;
				fmtNode.add(refNode);
			} else if ("constant".equals(nodeName)) {
				XMLNode refNode = new XMLNode("refData");
				refNode.setAttrValue("refId", "constant");
				refNode.setAttrValue("value", childNode.getAttrValue("value"));
				lastNode = refNode;
				fmtNode.add(refNode);
			} else if ("delim".equals(nodeName)) {
				if (lastNode != null)
					lastNode.setAttrValue("delimChar", childNode.getAttrValue("delimChar"));
			} else if ("nullCheck".equals(nodeName)) {
				lastNode.setAttrValue("nullable", "true");
			} else if ("refFmt".equals(nodeName)) {
				// referenced formats are not expanded inside a collection
			} else if ("iCollF".equals(nodeName) || "iColl".equals(nodeName)) {
				XMLNode iCollNode = convertICollFormat(childNode);
				if (iCollNode == null)
					continue;
				iCollNode.setNodeName("refColl");
				String dataName = childNode.getAttrValue("dataName");
				iCollNode.setAttrValue("refId", dataName);
				iCollNode.setAttrValue("times", childNode.getAttrValue("times"));
				iCollNode.setAttrValue("append", childNode.getAttrValue("append"));
				fmtNode.add(iCollNode);
			}
		}
		return fmtNode;
	}

	/**
	 * Only these two tags are advertised, although convertFormat also handles constant, delim,
	 * refFmt and collections.
	 */
	public String[] getSupportedTags() {
		String[] tags = new String[] { "fString", "fIDString" };
		return tags;
	}

	@Override
	public String getPackageType() {
		return pkgType;
	}
}
