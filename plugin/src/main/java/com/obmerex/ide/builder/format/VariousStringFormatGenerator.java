/*
 * Translates a tree of refData, dataGroup and refColl definition nodes into a fmtDef XML tree
 * whose root holds one record element. generateFormatNode creates that root, resets the shared
 * trace buffer and nesting counter, then walks the top-level children through the recursive
 * addFmtElementDefine, which adds one converted element per recognised node to the given parent.
 * As it walks, text lines are appended to buff, and log writes the whole trace to a file once the
 * walk ends or fails.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

/**
 * 字符串类型的FormatGenerator实现
 * 构造格式定义(fmtDef)的XML节点
 */
public class VariousStringFormatGenerator implements FormatGenerator{
    /**
     * Trace text for one generation run; generateFormatNode replaces it on each call and log
     * writes it out, so it only covers the latest run.
     */
    StringBuffer buff = new StringBuffer();
    /**
     * Static, so every instance shares it; it is raised on entering a refColl and lowered on
     * leaving it, and reset to 0 at the start of each run.
     */
    static int deep = 0;
    private String msgHeadID = null;
    private BuildProblemReporter reporter;
    private XMLNode dataDictionary;

    public VariousStringFormatGenerator() {
    }

    public void setProblemReporter(BuildProblemReporter reporter){
        this.reporter = reporter;
    }

    /**
     * A delimChar on refDataNode is added after all converted children, so the delim element is
     * the record's last child. For example, a FixedLenFormat child A plus delimChar "|" gives
     * fmtDef > record > [FixedLenFormat dataName=A, delim delimChar=|].
     */
    public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary, IProject project) {
        this.dataDictionary = dataDictionary;
        XMLNode node = new XMLNode();
        // Fresh buffer per call so the log file holds only this run's trace.
        buff  = new StringBuffer();
        try{
            node.setNodeName("fmtDef");
            XMLNode recordNode = new XMLNode();
            recordNode.setNodeName("record");
            node.add(recordNode);
            buff.append("fmtDef:record\n");

            // Reset here because an exception thrown inside a nested refColl skips the matching
            // decrement.
            deep = 0;

            XMLNode pNode = recordNode;
            for(int i = 0;i<refDataNode.getChilds().size();i++){
                XMLNode childNode = (XMLNode)refDataNode.getChilds().elementAt(i);
                addFmtElementDefine(pNode,childNode);
            }
            String delimChar = refDataNode.getAttrValue("delimChar");
            if (delimChar != null){
                XMLNode delimNode = new XMLNode();
                delimNode.setNodeName("delim");
                delimNode.setAttrValue("delimChar",delimChar);
                pNode.add(delimNode);
            }
        }catch (Throwable t){
            StringWriter stringWriter = new StringWriter();
            PrintWriter print = new PrintWriter(stringWriter);
            t.printStackTrace(print);
            buff.append(stringWriter.getBuffer()+"\n");
        }
        // Runs after the try/catch so the trace is written for both successful and failed runs.
        log(buff);
        return node;
    }

    /**
     * FileWriter without an append flag truncates the file in the process working directory, so
     * each run overwrites the previous trace. I/O errors are printed and never thrown to the
     * caller.
     */
    private void log(StringBuffer buff){
        FileWriter writer= null;
        try{
            writer = new FileWriter("test.log");
            writer.write(buff.toString());
        }catch (IOException e){
            e.printStackTrace();
        }finally{
            try{
                if (writer != null){
                    writer.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }

    }
    /**
     * Node names other than refData, dataGroup and refColl match no branch, so they add nothing to
     * pNode and their subtrees are skipped.
     */
    private void addFmtElementDefine(XMLNode pNode,XMLNode dataNode){
        String nodeName = dataNode.getNodeName();
        if ("refData".equals(nodeName)){
            // A missing or unrecognised stringType falls to the final else, which builds an
            // fString carrying only dataName.
            String stringType = dataNode.getAttrValue("stringType");
            XMLNode newNode = new XMLNode();
            if ( "ConstantFormat".equals(stringType)){
                newNode.setNodeName("ConstantFormat");
                // Source attributes are copied under the same names except refId, which becomes
                // dataName.
                newNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
                newNode.setAttrValue("constant",dataNode.getAttrValue("constant"));
                newNode.setAttrValue("value",dataNode.getAttrValue("value"));
                newNode.setAttrValue("format",dataNode.getAttrValue("format"));
                newNode.setAttrValue("fixed",dataNode.getAttrValue("fixed"));
                newNode.setAttrValue("len",dataNode.getAttrValue("len"));
                newNode.setAttrValue("padChar",dataNode.getAttrValue("padChar"));
                newNode.setAttrValue("aligment",dataNode.getAttrValue("aligment"));
                buff.append(new StringBuffer("constant:").append(newNode.getAttrValue("dataName")).append("\n").toString());
            }else if ("FixedLenFormat".equals(stringType)){
                newNode.setNodeName("FixedLenFormat");
                newNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
                newNode.setAttrValue("len",dataNode.getAttrValue("len"));
                newNode.setAttrValue("padChar",dataNode.getAttrValue("padChar"));
                newNode.setAttrValue("aligment",dataNode.getAttrValue("aligment"));
                buff.append(new StringBuffer("fixedlen:").append(newNode.getAttrValue("dataName")).append("\n").toString());
            }else if ("IDStringFormat".equals(stringType)){
                newNode.setNodeName("IDStringFormat");
                newNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
                newNode.setAttrValue("idName",dataNode.getAttrValue("idName"));
                newNode.setAttrValue("hasQuot",dataNode.getAttrValue("hasQuot"));
                buff.append(new StringBuffer("idString:").append(newNode.getAttrValue("dataName")).append("\n").toString());
            }else{
                newNode.setNodeName("fString");
                newNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
            }
            // Only the exact, case-sensitive string "true" adds the nullCheck child.
            String nullCheck = dataNode.getAttrValue("nullCheck");
            if ("true".equals(nullCheck)){
                XMLNode nullNode = new XMLNode();
                nullNode.setNodeName("nullCheck");
                newNode.add(nullNode);
            }
            String delimChar = dataNode.getAttrValue("delimChar");
            if (delimChar != null){
                XMLNode delimNode = new XMLNode();
                delimNode.setNodeName("delim");
                delimNode.setAttrValue("delimChar",delimChar);
                newNode.add(delimNode);
            }
            // The element is attached only after its nullCheck and delim children are in place.
            pNode.add(newNode);
        }else if ("dataGroup".equals(nodeName)){
            // A dataGroup becomes a record named by its refId; its converted children come first,
            // then nullCheck, then delim.
            XMLNode groupNode = new XMLNode("record");
            groupNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
            for(int i = 0;i<dataNode.getChilds().size();i++){
                XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
                addFmtElementDefine(groupNode,aNode);
            }
            String nullCheck = dataNode.getAttrValue("nullCheck");
            if ("true".equals(nullCheck)){
                XMLNode nullNode = new XMLNode();
                nullNode.setNodeName("nullCheck");
                groupNode.add(nullNode);
            }
            String delimChar = dataNode.getAttrValue("delimChar");
            if (delimChar != null){
                XMLNode delimNode = new XMLNode();
                delimNode.setNodeName("delim");
                delimNode.setAttrValue("delimChar",delimChar);
                groupNode.add(delimNode);
            }

            pNode.add(groupNode);
        }else if ("refColl".equals(nodeName)){
            deep ++;
            XMLNode iCollNode = new XMLNode();
            iCollNode.setNodeName("iColl");
            iCollNode.setAttrValue("dataName",dataNode.getAttrValue("refId"));
            iCollNode.setAttrValue("class",dataNode.getAttrValue("class"));
            String nullCheck = dataNode.getAttrValue("nullCheck");
            if ("true".equals(nullCheck)){
                XMLNode nullNode = new XMLNode();
                nullNode.setNodeName("nullCheck");
                iCollNode.add(nullNode);
            }
            String delimChar = dataNode.getAttrValue("delimChar");
            if (delimChar != null){
                XMLNode delimNode = new XMLNode();
                delimNode.setNodeName("delim");
                delimNode.setAttrValue("delimChar",delimChar);
                iCollNode.add(delimNode);
            }
            // Unlike refData and dataGroup, here nullCheck and delim are added before the
            // collection's content.
            pNode.add(iCollNode);
            // Logged before recursing, so the trace lists a collection ahead of its members.
            buff.append(new StringBuffer("iColl:").append(iCollNode.getAttrValue("dataName")).append("\n").toString());
            //refColl下只有一个dataGroup（没有refData或refColl）时直接展开到iColl下，否则包装成record处理。
            Vector childNodes = dataNode.getChilds();
            // The value is 0 when there are no relevant children, 2 for exactly one dataGroup and
            // no refData or refColl, and 1 otherwise. For example, [dataGroup] gives 2,
            // [dataGroup, dataGroup] gives 1, [dataGroup, refData] gives 2 then 1, and [] gives 0.
            int hasGroup = 0;
            for(int i = 0;i < childNodes.size(); i++){
                String anodeName = ((XMLNode)childNodes.elementAt(i)).getNodeName();
                if ("refData".equals(anodeName) || "refColl".equals(anodeName)){
                    hasGroup = 1;
                    break;
                }else if ("dataGroup".equals(anodeName)&& hasGroup == 0){
                    hasGroup = 2;
                }else if ("dataGroup".equals(anodeName)&& hasGroup == 2){
                    hasGroup = 1;
                    break;
                }
            }
            // The single dataGroup already converts to a named record, so it becomes a direct
            // child of iColl with no extra wrapper.
            if (hasGroup == 2){
                for(int i = 0;i<dataNode.getChilds().size();i++){
                    XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
                    addFmtElementDefine(iCollNode,aNode);
                }
            }else{
                XMLNode groupNode = new XMLNode();
                groupNode.setNodeName("record");
                for(int i = 0;i<dataNode.getChilds().size();i++){
                    XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
                    addFmtElementDefine(groupNode,aNode);
                }
                iCollNode.add(groupNode);
            }
            // Must mirror the increment above so sibling collections see the same depth.
            deep --;
        }

    }

    public void setMessageHeadID(String headID) {
        msgHeadID = headID;
    }
}
