/*
 * Converts a source definition's "record" child into a flat "format" tree for the object package
 * type. convertFormat places each ObjectFormat entry as a refData under one datas node and splices
 * in the datas of referenced definitions, found among the source's siblings and then in the node
 * from setCommonFmtDefNode. Collection entries go to convertICollFormat, which builds the nested
 * format without a datas wrapper and handles only ObjectFormat and nested iColl entries.
 */
package com.obmerex.ide.reverse.engin;

import com.obmerex.ide.editor.XMLNode;

public class ObjectFormatConverter implements FormatConverter {
   private XMLNode commonFmtDefNode = null;
   private String pkgType = "ObjectFormat";

   public void setCommonFmtDefNode(XMLNode node) {
      commonFmtDefNode = node;
   }
   
   /**
    * Trace: a record of [ObjectFormat a, iColl L times=3 whose record holds ObjectFormat b] gives
    * format > datas(packageType=ObjectFormat) > refData(refId=a), refColl(refId=L, times=3) >
    * refData(refId=b). A source without a record child gives null.
    */
   public XMLNode convertFormat(XMLNode srcNode) {
      XMLNode recordNode = srcNode.getChild("record");
      if(recordNode==null) 
         return null;
      XMLNode fmtNode = new XMLNode("format");
      XMLNode lastNode = null;
      XMLNode datasNode = new XMLNode("datas");
      fmtNode.add(datasNode);
      fmtNode.setAttrValue("id", srcNode.getAttrValue("id"));
      datasNode.setAttrValue("packageType", pkgType);
      for(int i=0;i<recordNode.getChilds().size();i++) {
         XMLNode childNode = (XMLNode) recordNode.getChilds().elementAt(i);
         String nodeName = childNode.getNodeName();
         if("ObjectFormat".equals(nodeName)) {
             XMLNode refNode = new XMLNode("refData");
             String dataName = childNode.getAttrValue("dataName");
             refNode.setAttrValue("refId", dataName);
             lastNode = refNode;
             datasNode.add(refNode);
         } else if("refFmt".equals(nodeName)) {
             // Only the referenced definition's datas children are kept; its own format node and
             // id are dropped, and an unresolved refId adds nothing.
             XMLNode fmtDefNode = srcNode.getParent().findChildNode(childNode.getAttrValue("refId"));
             if(fmtDefNode==null&&commonFmtDefNode!=null) {
                fmtDefNode = commonFmtDefNode.findChildNode(childNode.getAttrValue("refId"));
             }
             if(fmtDefNode!=null) {
                XMLNode aFmtNode = convertFormat(fmtDefNode);
                if(aFmtNode!=null) aFmtNode = aFmtNode.getChild("datas");
                for(int k=0;aFmtNode!=null&&k<aFmtNode.getChilds().size();k++) {
                   datasNode.add((XMLNode)aFmtNode.getChilds().elementAt(k));
                }
             }
             
         } else if("iColl".equals(nodeName)) {
            XMLNode iCollNode = convertICollFormat(childNode);
            // A collection without a record child is left out entirely.
            if(iCollNode==null) continue;
            // The renamed node keeps the id copied from the collection's own id attribute.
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
    * Builds the collection body straight under the format node, with no datas wrapper, so refColl
    * holds its refData entries directly. refFmt entries inside a collection are matched and add
    * nothing.
    */
   private XMLNode convertICollFormat(XMLNode srcNode) {
      XMLNode recordNode = srcNode.getChild("record");
      if(recordNode==null) 
         return null;
      XMLNode fmtNode = new XMLNode("format");
      XMLNode lastNode = null;
      fmtNode.setAttrValue("id", srcNode.getAttrValue("id"));
      for(int i=0;i<recordNode.getChilds().size();i++) {
         XMLNode childNode = (XMLNode) recordNode.getChilds().elementAt(i);
         String nodeName = childNode.getNodeName();
         if("ObjectFormat".equals(nodeName)) {
             XMLNode refNode = new XMLNode("refData");
             String dataName = childNode.getAttrValue("dataName");
             refNode.setAttrValue("refId", dataName);
             lastNode = refNode;
             fmtNode.add(refNode);
         } else if("refFmt".equals(nodeName)) {
         } else if("iColl".equals(nodeName)) {
            XMLNode iCollNode = convertICollFormat(childNode);
            if(iCollNode==null) continue;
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
    * This single tag is what the settings page shows as the converter's tag name.
    */
   public String[] getSupportedTags() {
      return new String[] {"ObjectFormat"};
   }
   
   public String getPackageType() {
      return pkgType;
   }

}
