package com.obmerex.ide.editorprofile;

import com.obmerex.util.xmlloader.Externalizable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Document extends ProfileObject implements Externalizable{
    private String documentStr;

    public Document(){}

    /**
     * Constructor for Document.
     */
    public Document(String docStr)
    {
        documentStr = docStr;
    }

    /**
     * @see Externalizable#toXMLString(StringBuffer)
     */
    public void toXMLString(StringBuffer strBuf)
    {
        strBuf.append("\t\t\t");
        if(documentStr == null)
        {
            strBuf.append("<document/>\n");
        }
        else
        {
            strBuf.append("<document>");
            strBuf.append(Element.escapeXml(documentStr));
            strBuf.append("</document>\n");
        }
    }

    /**
     * @see Externalizable#initializeFrom(Node)
     */
    public Externalizable initializeFrom(Node xmlNode)
    {
        NodeList tempNodeList = xmlNode.getChildNodes();
        int len = tempNodeList.getLength();        
        Node tempNode;
        
        for (int i = 0; i < len; i++)
        {
            tempNode = tempNodeList.item(i);
            if(tempNode.getNodeType()!=Node.TEXT_NODE)continue;            
            String str = tempNode.getNodeValue();
            if(str!=null && str.length()>0){
                documentStr=str;
            }
            break;
        }        
        return null;
    }
    
    /**
     * @see Externalizable#add(Externalizable)
     */
    public void add(Externalizable obj)
    {
        //do nothing
    }

    /**
     * Returns the documentStr.
     * @return String
     */
    public String getDocument()
    {
        return (documentStr!=null)?documentStr:"";
    }

    /**
     * Sets the documentStr.
     * @param document The documentStr to set
     */
    public void setDocument(String document)
    {
        this.documentStr = document;
    }
    public Object clone()
    {
        Document d = new Document();
        d.setDocument(this.documentStr);
        return d;
    }
}
