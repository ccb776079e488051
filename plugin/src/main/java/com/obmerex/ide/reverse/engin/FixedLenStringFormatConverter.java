/*
 * Turns a source format definition, whose "record" child lists fixedLenString, refFmt and iColl
 * entries, into a "format" node with a "datas" child tagged with the FixedLenString package type.
 * fixedLenString entries become refData nodes carrying a whitelist of attributes. refFmt entries
 * are looked up by refId, first under the source's parent and then under the common definitions
 * node, converted recursively, and their datas children are added inline. iColl entries are built
 * by convertICollFormat and renamed refColl. setCommonFmtDefNode must be called before
 * convertFormat for the second lookup to take place.
 */
package com.obmerex.ide.reverse.engin;

import com.obmerex.ide.editor.XMLNode;

import java.util.Enumeration;

public class FixedLenStringFormatConverter implements FormatConverter
{

    /**
     * Second place where refFmt targets are searched. While it is null, only the source node's
     * parent is searched.
     */
    private XMLNode commonFmtDefNode;
    private String pkgType="FixedLenString";
        
    public void setCommonFmtDefNode(XMLNode node)
    {
        this.commonFmtDefNode = node;
    }


    public XMLNode convertFormat(XMLNode srcNode)
    {
        // No record child means nothing to convert, and the caller receives null. Child names
        // other than the three handled are skipped.
        XMLNode recordNode = srcNode.getChild("record");
        if (recordNode == null)
        {
            return null;
        }
        
        XMLNode fmtNode=new XMLNode("format");
        XMLNode fmtChildNode = null;
        XMLNode lastNode=null;
        XMLNode datasNode=new XMLNode("datas");
        fmtNode.add(datasNode);
        fmtNode.setAttrValue("id",srcNode.getAttrValue("id"));
        datasNode.setAttrValue("packageType",pkgType);
        for (int i = 0; i < recordNode.getChilds().size(); i++) 
        {
            XMLNode childNode = (XMLNode)recordNode.getChilds().elementAt(i);
            String nodeName = childNode.getNodeName();
            if ("fixedLenString".equals(nodeName)) 
            {
                fmtChildNode = new XMLNode("refData");
                String dataName=childNode.getAttrValue("dataName");
                // The refData's refId is taken from the source entry's dataName.
                fmtChildNode.setAttrValue("refId", dataName);
                addAttributesToNode(fmtChildNode,childNode);
                lastNode=fmtChildNode;
                datasNode.add(fmtChildNode);
            }
            else if ("refFmt".equals(nodeName)) 
            {
                // Lookup order: siblings under the source's parent first, then the common
                // definitions. A target found in neither place is skipped without notice.
                XMLNode fmtDefNode=
                    srcNode.getParent().findChildNode(childNode.getAttrValue("refId"));
                if(fmtDefNode==null&&commonFmtDefNode!=null)
                    fmtDefNode=commonFmtDefNode.findChildNode(childNode.getAttrValue("refId"));
                if (fmtDefNode!=null)
                {
                    // The referenced format's datas children are added in order at this point, so
                    // its fields appear flat in this list instead of nested. A null conversion
                    // adds nothing.
                    XMLNode aFmtNode=convertFormat(fmtDefNode);
                    aFmtNode=aFmtNode==null?null:aFmtNode.getChild("datas");
                    for(int k=0;aFmtNode!=null&&k<aFmtNode.getChilds().size();k++)
                    {
                        datasNode.add((XMLNode)aFmtNode.getChilds().elementAt(k));
                    }
                }
            }
            else if ("iColl".equals(nodeName))
            {
                // An iColl without a record child gives null and is dropped. Otherwise the node is
                // renamed refColl, and refId, times and append are copied from the source entry.
                fmtChildNode= convertICollFormat(childNode);
                if (fmtChildNode==null)
                    continue;
                fmtChildNode.setNodeName("refColl");
                String dataName=childNode.getAttrValue("dataName");
                fmtChildNode.setAttrValue("refId", dataName);
                fmtChildNode.setAttrValue("times",childNode.getAttrValue("times"));
                fmtChildNode.setAttrValue("append",childNode.getAttrValue("append"));
                datasNode.add(fmtChildNode);
            }
        }
        return fmtNode;
    }
    
    
    /**
     * Like convertFormat, but children go directly under the format node with no datas wrapper or
     * packageType. refData nodes get no refId, refFmt entries are ignored, and nested iColls
     * recurse.
     */
    private XMLNode convertICollFormat(XMLNode srcNode)
    {
        XMLNode recordNode = srcNode.getChild("record");
        if (recordNode == null)
        {
            return null;
        }
        
        XMLNode fmtNode=new XMLNode("format");
        XMLNode fmtChildNode = null;
        XMLNode lastNode=null;
        fmtNode.setAttrValue("id",srcNode.getAttrValue("id"));
        for (int i = 0; i < recordNode.getChilds().size(); i++) 
        {
            XMLNode childNode = (XMLNode)recordNode.getChilds().elementAt(i);
            String nodeName = childNode.getNodeName();
            if ("fixedLenString".equals(nodeName)) 
            {
                fmtChildNode = new XMLNode("refData");
                addAttributesToNode(fmtChildNode,childNode);
                lastNode=fmtChildNode;
                fmtNode.add(fmtChildNode);
            }
            else if ("refFmt".equals(nodeName)) 
            {
                // format references are not expanded inside an iColl
            }
            else if ("iColl".equals(nodeName))
            {
                fmtChildNode= convertICollFormat(childNode);
                if (fmtChildNode==null)
                    continue;
                fmtChildNode.setNodeName("refColl");
                String dataName=childNode.getAttrValue("dataName");
                fmtChildNode.setAttrValue("refId", dataName);
                fmtChildNode.setAttrValue("times",childNode.getAttrValue("times"));
                fmtChildNode.setAttrValue("append",childNode.getAttrValue("append"));
                fmtNode.add(fmtChildNode);
            }
        }
        return fmtNode;
    }
    /* (non-Javadoc)
     * @see com.obmerex.ide.reverse.engin.FormatConverter#getSupportedTags()
     */
    public String[] getSupportedTags()
    {
        // Reports only the fixedLenString tag, even though refFmt and iColl entries are also read
        // during conversion.
        return new String[]{"fixedLenString"};
    }
    /* (non-Javadoc)
     * @see com.obmerex.ide.reverse.engin.FormatConverter#getPackageType()
     */
    public String getPackageType()
    {
        return this.pkgType;
    }

    /**
     * Copies only the eight listed attribute names from src to node, so others such as dataName
     * are not carried over here.
     */
    private void addAttributesToNode(XMLNode node, XMLNode src)
    {
       Enumeration keys=src.getAttrs().keys();
       while (keys.hasMoreElements())
       {
          String aKey=(String)keys.nextElement();
          if (aKey.equals("padChar")||aKey.equals("fieldLen")||
              aKey.equals("alignment")||aKey.equals("codingFlag")||
              aKey.equals("integerLen")||aKey.equals("delim")
              ||aKey.equals("dist")||aKey.equals("iLength"))
          {
              node.setAttrValue(aKey,src.getAttrValue(aKey));
          }
       }
    }
   
}
