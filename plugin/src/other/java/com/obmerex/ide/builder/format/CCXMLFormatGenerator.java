/*
 * Turns a reference-data tree into a format-definition tree of XMLNode objects: an fmtDef root
 * holding one xmlWrap, which gets an xmlHead with the source's version and encoding and then one
 * entry per source child. addFmtElementDefine maps each source node by recursion, and each step
 * appends a line to the text trace in buff, which log writes to test.log. buff is an instance
 * field reset on each generate call, while deep is static and shared by every instance, so one
 * generator should not run two conversions at once.
 */
package com.obmerex.ide.builder.format;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.resources.IProject;

public class CCXMLFormatGenerator
  implements FormatGenerator
{
  StringBuffer buff = new StringBuffer();

  /**
   * Current refColl nesting depth, raised on entry to a collection and lowered on exit; reset to 0
   * at the start of each conversion.
   */
  static int deep = 0;
  private String msgHeadID;
  private BuildProblemReporter reporter;
  private XMLNode dataDictionary;

  public CCXMLFormatGenerator()
  {
    this.msgHeadID = null;
  }

  public void setProblemReporter(BuildProblemReporter reporter)
  {
    this.reporter = reporter;
  }

  /**
   * Builds and returns the format tree for refDataNode; the trace is written to test.log whether
   * the conversion succeeds or fails.
   */
  public XMLNode generateFormatNode(XMLNode refDataNode, XMLNode dataDictionary, IProject project)
  {
    this.dataDictionary = dataDictionary;

    XMLNode node = new XMLNode();
    buff = new StringBuffer();
    try {
      node.setNodeName("fmtDef");
      XMLNode recordNode = new XMLNode();
      recordNode.setNodeName("xmlWrap");
      node.add(recordNode);
      buff.append("fmtDef:xmlWrap\n");

      XMLNode headNode = new XMLNode();
      headNode.setNodeName("xmlHead");
      recordNode.add(headNode);
      headNode.setAttrValue("version", refDataNode.getAttrValue("version"));
      headNode.setAttrValue("encoding", refDataNode.getAttrValue("encoding"));
      buff.append("xmlHeader\n");

      deep = 0;

      XMLNode pNode = recordNode;

      for (int i = 0; i < refDataNode.getChilds().size(); i++) {
        XMLNode childNode = (XMLNode)refDataNode.getChilds().elementAt(i);
        addFmtElementDefine(pNode, childNode);
      }
    }
    catch (Throwable t) {
      // On any failure the stack trace is added to the trace, the log is written, and the same
      // throwable is rethrown to the caller.
      StringWriter stringWriter = new StringWriter();
      PrintWriter print = new PrintWriter(stringWriter);
      t.printStackTrace(print);
      buff.append(new StringBuffer().append(stringWriter.getBuffer()).append("\n").toString());
      log(buff);
      throw t;
    }
    log(buff);
    return node;
  }

  /**
   * Writes the trace to test.log in the working directory, replacing earlier content; I/O errors
   * are printed, not passed on.
   */
  private void log(StringBuffer buff)
  {
    FileWriter writer = null;
    try
    {
      writer = new FileWriter("test.log");
      writer.write(buff.toString());
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (writer != null)
          writer.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * Appends to pNode the format entry for dataNode. The constant attribute is checked before the
   * node name, so any node marked constant becomes an xmlConstantTag. refData, dataGroup and
   * refColl map to xmlFullTag, xmlWrap and xmlIColl, and any other node name adds nothing.
   */
  private void addFmtElementDefine(XMLNode pNode, XMLNode dataNode)
  {
    String nodeName = dataNode.getNodeName();

    String constant = dataNode.getAttrValue("constant");
    if ("true".equals(constant)) {
      String constValue = dataNode.getAttrValue("constValue");
      String constFmt = dataNode.getAttrValue("constFmt");

      XMLNode constNode = new XMLNode();
      constNode.setNodeName("xmlConstantTag");
      // The tag name comes from xmlTag when present and falls back to refId; refData below uses
      // the same rule.
      if (dataNode.getAttrValue("xmlTag") != null)
        constNode.setAttrValue("tagName", dataNode.getAttrValue("xmlTag"));
      else
        constNode.setAttrValue("tagName", dataNode.getAttrValue("refId"));
      constNode.setAttrValue("value", dataNode.getAttrValue("constValue"));
      constNode.setAttrValue("format", dataNode.getAttrValue("constFormat"));

      buff.append(new StringBuffer().append("constant:").append(constNode.getAttrValue("tagName")).append("\n").toString());
      pNode.add(constNode);
    }
    else if (nodeName.equals("refData")) {
      XMLNode strNode = new XMLNode();
      strNode.setNodeName("xmlFullTag");
      strNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));

      if (dataNode.getAttrValue("name") != null)
        strNode.setAttrValue("name", dataNode.getAttrValue("name"));
      else {
        // Without an explicit name, the part of refId after its last dot is used: refId
        // cust.acctNo gives acctNo, and a refId with no dot is used whole.
        String dataName = dataNode.getAttrValue("refId");
        int idx = dataName.lastIndexOf('.');
        if (idx != -1) {
          dataName = dataName.substring(idx + 1);
        }
        strNode.setAttrValue("name", dataName);
      }
      if ("true".equals(dataNode.getAttrValue("pin"))) {
        strNode.setAttrValue("pin", "true");
      }

      if (dataNode.getAttrValue("xmlTag") != null)
        strNode.setAttrValue("tagName", dataNode.getAttrValue("xmlTag"));
      else
        strNode.setAttrValue("tagName", dataNode.getAttrValue("refId"));
      pNode.add(strNode);
      buff.append(new StringBuffer().append("xmlFullTag:").append(strNode.getAttrValue("tagName")).append("\n").toString());
    }
    else if ("dataGroup".equals(nodeName)) {
      // Children are converted into the wrapper before it is attached to pNode; unlike refData and
      // refColl, a group writes no trace line.
      XMLNode wrapNode = new XMLNode("xmlWrap");
      wrapNode.setAttrValue("tagName", dataNode.getAttrValue("xmlTag"));

      for (int i = 0; i < dataNode.getChilds().size(); i++) {
        XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
        addFmtElementDefine(wrapNode, aNode);
      }

      pNode.add(wrapNode);
    }
    else if (nodeName.equals("refColl")) {
      deep += 1;

      XMLNode iCollNode = new XMLNode();
      iCollNode.setNodeName("xmlIColl");
      iCollNode.setAttrValue("tagName", dataNode.getAttrValue("xmlTag"));
      iCollNode.setAttrValue("dataName", dataNode.getAttrValue("refId"));
      // The repeat count is copied from iCollTimes without checking.
      iCollNode.setAttrValue("times", dataNode.getAttrValue("iCollTimes"));

      pNode.add(iCollNode);

      buff.append(new StringBuffer().append("xmlIColl:").append(iCollNode.getAttrValue("tagName")).append("\n").toString());
      String iCollElementsAny = dataNode.getAttrValue("iCollElementsAny");
      // Declared children are converted only when iCollElementsAny is not exactly true; otherwise
      // they are skipped.
      if (!"true".equals(iCollElementsAny)) {
        for (int i = 0; i < dataNode.getChilds().size(); i++) {
          XMLNode aNode = (XMLNode)dataNode.getChilds().elementAt(i);
          addFmtElementDefine(iCollNode, aNode);
        }
      } else {
        // Any element is accepted: a single wildcard tag
        XMLNode strNode = new XMLNode();
        strNode.setNodeName("xmlFullTag");
        strNode.setAttrValue("tagName", "*");
        strNode.setAttrValue("dataName", "*");

        iCollNode.add(strNode);
      }

      // Lowered after the children so deep is back to its entry value when the recursion returns.
      deep -= 1;
    }
  }

  public void setMessageHeadID(String headID)
  {
    this.msgHeadID = headID;
  }
}
