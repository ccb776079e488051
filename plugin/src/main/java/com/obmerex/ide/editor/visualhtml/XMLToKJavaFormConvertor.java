/*
 * Turns an XMLNode tree that describes one screen into JSP source. The JSP writes a form document
 * of view fields and command items whose URLs and values come from utb calls at request time.
 * convertXMLNodeToHtml is the entry point: it records the page's file name, writes the page
 * directives, renders the "form" child through convertView and its helpers, then renders each
 * "command" child. Set the client op id, builder and classify before converting. The iCollIdx
 * counter persists across calls on the same instance.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.builder.AbstractBuilder;
import com.obmerex.ide.editor.XMLNode;

public class XMLToKJavaFormConvertor implements VisualViewConvertor
{
    public static boolean isPreview = false;
    
    private String rootPath;

    /**
     * Set at the start of each conversion from the root "name" attribute, plus the classify
     * prefix. getRelativePath counts its slashes, so relative links depend on a conversion having
     * started.
     */
    private String jspFileName;

    private String clientOpId;

    private AbstractBuilder builder;

    /**
     * A non-empty value becomes a leading directory of jspFileName, which adds one "../" to every
     * relative path built for the page.
     */
    private String classify = null;

    /**
     * Advanced only by getICollName and never reset, so collection variable names stay distinct
     * across every table and choice group rendered by this instance.
     */
    int iCollIdx = 0;

    private XMLNode jsFunctionNode;

    public void setJSFunctionNode(XMLNode jsNode)
    {
    	this.jsFunctionNode = jsNode;
    }

    public void setBuilder(AbstractBuilder builder)
    {
        this.builder = builder;
    }

    public void setRootPath(String rootPath)
    {
        this.rootPath = rootPath;
    }

    public void setClientOpId(String id)
    {
        this.clientOpId = id;

    }

    public void setClassify(String classify)
    {
        this.classify = classify;
    }

    public String getClientOpId()
    {
        return this.clientOpId;
    }

    public String convertXMLNodeToHtml(XMLNode rootNode)
    {
        // Example: classify "bank" and name "a/b.jsp" give "bank/a/b.jsp", so relative paths from
        // this page start with "../../".
        jspFileName = rootNode.getAttrValue("name");

        if (classify != null && classify.length() > 0)
        {
            jspFileName = this.classify + "/" + jspFileName;
        }

        StringBuffer sb = new StringBuffer();

        sb.append("<%@page  buffer=\"160kb\" autoFlush=\"false\"%>\n");
        sb.append("<%@page language=\"java\" contentType=\"text/html; charset=UTF-8\" %>\n");
        sb.append("<%@include file=\"/includes/utb.jsp\"%>\n");
		sb.append("\n<?xml version=\"1.0\" encoding=\"utf-8\"?>\n\n");

		// The title is copied without escaping. The action attribute is written only when a "form"
		// child exists; otherwise the tag closes with no action and no view is rendered.
		sb.append("<form" + " title=\"");
        sb.append(rootNode.getAttrValue("title"));
        sb.append("\"");
        XMLNode vNode = rootNode.getChild("form");
        if (vNode != null)
        {
            sb.append(" action=\"");
            sb.append(getActionURL(vNode));
            sb.append("\">\n");
            convertView(vNode, sb);
        }
		else
			sb.append(">\n");
        // Commands follow the view in child order. Children other than "form" and "command"
        // produce no output here.
        for (int i = 0; i < rootNode.getChilds().size(); i++)
        {
            XMLNode iNode = (XMLNode) rootNode.getChilds().elementAt(i);
            String nName = iNode.getNodeName();
            if ("command".equals(nName))
            {
                convertCommand(iNode, sb);
            }

        }
        sb.append("\n</form>\n");
        return sb.toString();
    }

    public String getRelativePath(String path)
    {
        String tmp = "";
        // one "../" per directory level of the current JSP file
		String rPath = jspFileName.replace('\\','/');
        String returnPath = "";

        // Example: jspFileName "bank\a.jsp" normalizes to "bank/a.jsp", which has one slash, so
        // "img/x.gif" becomes "../img/x.gif". The given path is appended unchanged.
        int tmpIdx = rPath.indexOf('/');
        while (tmpIdx != -1)
        {
            tmp = "../";

            returnPath = returnPath + tmp;

            tmpIdx = rPath.indexOf('/', tmpIdx + 1);

        }

        returnPath = returnPath + path;
        return returnPath;
    }

    public String getImageFilePath(String sPath)
    {
        try
        {
			sPath = sPath.replace('\\','/');
            // The offset 11 skips the 10 characters of "WebContent" plus the separator after it.
            // For example, "C:/p/WebContent/img/a.gif" yields "img/a.gif", which is then made
            // relative to the page.
            int wIdx = sPath.indexOf("WebContent");
            if (wIdx != -1)
            {
                String relativePath = getRelativePath(sPath
                        .substring(wIdx + 11));
                return relativePath;
            }
        
            // A path outside WebContent is reported and returned with forward slashes only, not
            // made relative.
            reportProblem(0, Messages
                    .getString("XMLToHtmlConvertor.JSP_file_refer_image_file_to_other_path_otherthen_the_project_WebContentPath_!_n__10")
                    + sPath, "");
            return sPath;
        } catch (Exception e)
        {
            reportProblem(0, Messages
                    .getString("XMLToHtmlConvertor.Internal_error_n__12")
                    + e, "");
            return sPath;
        }

    }

    private void convertView(XMLNode node, StringBuffer sb)
    {
        sb.append("\n\t<view>\n");
		// Hidden session or required fields come first, so they precede every visible field in the
		// view.
		getFormHeadDefine(node,sb);
        for (int i = 0; i < node.getChilds().size(); i++)
        {
            XMLNode iNode = (XMLNode) node.getChilds().elementAt(i);

            String nName = iNode.getNodeName();
            if ("label".equals(nName))
            {
                sb.append("\t\t<label text=\"");
                sb.append(iNode.getAttrValue("text"));
				sb.append("\"/>\n");
            }
            // From here the names are tested in one else-if chain. A child whose name matches
            // nothing writes no output.
            if ("image".equals(nName))
            {
                sb.append("\t\t<image src=\"");
                String fileName = iNode.getAttrValue("imageFile");
                fileName = getImageFilePath(fileName);
                sb.append(fileName);
                sb.append("\"/>\n");

            } else if ("srvOpAction".equals(nName))
            {
                // is srvOp action
                sb.append("\t\t<url text=\"");
                // The label is copied unescaped, while params pass through normalize. Example:
                // params "a=1&b=2" give "?dse_sessionId=...&amp;a=1&amp;b=2".
                sb.append(iNode.getAttrValue("label"));
                sb.append("\" href=\"");
				sb.append("<%=utb.getKJavaReqPath()%>");
				
                String params = iNode.getAttrValue("params");
				// The session id is always appended. With params, the escaped params follow "&amp;".
				sb.append("?dse_sessionId=<%=utb.getSessionId()%>");
				if(params!=null){
					sb.append("&amp;");
					sb.append(normalize(params));
				}
				sb.append("\"/>\n");

            } else if ("jspAction".equals(nName))
            {
                // is refer other jsp action

                String fileName = getJSPFileName(iNode);
				
                sb.append("\t\t<url text=\"");
				sb.append(iNode.getAttrValue("label"));
				sb.append("\" href=\"");
                sb.append(fileName);
				String params = iNode.getAttrValue("params");
				sb.append("?dse_sessionId=<%=utb.getSessionId()%>");
				if(params!=null){
					sb.append("&amp;");
					sb.append(normalize(params));
				}
				sb.append("\"/>\n");
			}
            else if ("text".equals(nName))
            {
                sb.append("\t\t<text name=\"");
				sb.append(iNode.getAttrValue("dataName"));
				sb.append("\" label=\"");
				// Falls back to the node's "name" attribute when no label is given.
				if(iNode.getAttrValue("label")!=null)
					sb.append(iNode.getAttrValue("label"));
				else
					sb.append(iNode.getAttrValue("name"));
				sb.append("\" type=\"");
				sb.append(iNode.getAttrValue("type"));
				String maxLen = iNode.getAttrValue("maxLen");
				if(maxLen!=null){
					// The leading quote here closes the type value. On either path the final
					// append then closes whichever attribute was written last.
					sb.append("\" maxLen=\"");
					sb.append(iNode.getAttrValue("maxLen"));
				}
				sb.append("\"/>\n");
            }else if ("hidden".equals(nName))
            {
				sb.append("\t\t<hidden name=\"");
                sb.append(iNode.getAttrValue("dataName"));
				sb.append("\" value=\"");
                sb.append(iNode.getAttrValue("value"));
                sb.append("\"/>\n");
            }else if ("choiceGroup".equals(nName))
            {
                getChoiceGroupDefine(sb,iNode);
            }else if ("Table".equals(nName))
            {   
    			getTableDefine(sb,iNode);
            }else if ("button".equals(nName))
            {   
    			sb.append("\t\t<button text=\"");
                sb.append(iNode.getAttrValue("text"));
                sb.append("\"/>\n");
            }
            else if ("OutField".equals(nName))
			{
                sb.append("\t\t<label text=\"");
				// With a pattern the value goes through utb.getValue; without one the raw context
				// value is printed.
				if(iNode.getAttrValue("pattern")!=null){
                            sb.append("<%=utb.getValue(\"");
							sb.append(iNode.getAttrValue("dataName"));
							sb.append("\", \"");
							sb.append(iNode.getAttrValue("pattern"));
                            sb.append("\")%>");
						}
						else {
                            sb.append("<%=utb.getContext().getValueAt(\"");
							sb.append(iNode.getAttrValue("dataName"));
                            sb.append("\")%>");
						}
				sb.append("\"/>\n");
			}
        }
        sb.append("\n\t</view>\n");
    }
	
	/**
	 * Static mode lists one choice per child node when either iCollName or dataName is missing.
	 * Otherwise a scriptlet loop emits one choice per collection entry.
	 */
	private void getChoiceGroupDefine(StringBuffer sb,XMLNode iNode){
		sb.append("\t\t<choiceGroup name=\"");
        sb.append(iNode.getAttrValue("valueDataName"));
        sb.append("\" text=\"");
        sb.append(iNode.getAttrValue("text"));
        sb.append("\">\n");

        String iCollDataName = iNode.getAttrValue("iCollName");
        String dataName = iNode.getAttrValue("dataName");
        String descName = iNode.getAttrValue("descName");
		// Example: with only dataName "acct", the displayed text and the value both come from the
		// "acct" field of each entry.
		if(descName==null)
			descName = dataName;
        String valueName = iNode.getAttrValue("valueDataName");
        if(iCollDataName==null || dataName==null){
            for (int k = 0; k < iNode.getChilds().size(); k++)
            {
                XMLNode cNode = (XMLNode) iNode.getChilds().elementAt(k);
                sb.append("\t\t\t<choice name=\"");
                sb.append(cNode.getAttrValue("name"));
                sb.append("\" text=\"");
                sb.append(cNode.getAttrValue("text"));
				sb.append("\" value=\"");
                sb.append(cNode.getAttrValue("value"));
				sb.append("\"/>\n");
            }
	    }
        else{
            // Each group gets a fresh variable name from getICollName, so two collections on one
            // page don't redeclare the same JSP variable.
            sb.append("\n<% IndexedCollection ");
			String iCollName = getICollName();
			sb.append(iCollName);
			sb.append(" = (IndexedCollection)utb.getContext().getElementAt(\"");
			sb.append(iCollDataName);
            sb.append("\");\n");
			sb.append("for(int i=0; i<");
			sb.append(iCollName);
            sb.append(".size(); i++){\n KeyedCollection kColl = (KeyedCollection)");
			sb.append(iCollName);
			sb.append(".getElementAt(i); String itemName=\"item\" + String.valueOf(i); %>\n");

            sb.append("\t\t\t<choice name=\"");
            // Choice names are generated at request time as item0, item1, and so on, from the loop
            // index.
            sb.append("<%=itemName%>");
            sb.append("\" text=\"");

			String pattern = iNode.getAttrValue("pattern");
            if(pattern!=null){
                sb.append("<%=utb.formatValue((String)kColl.getValueAt(\"");
                sb.append(descName);
                sb.append("\"), \"");
                sb.append(pattern);
                sb.append("\")%>");
            }else{
                sb.append("<%=kColl.getValueAt(\"");
                sb.append(descName);
                sb.append("\")%>");
            }
            sb.append("\" value=\"");
            sb.append("<%=kColl.getValueAt(\"");
            sb.append(dataName);
            sb.append("\")%>");
            sb.append("\"/>\n");
			// Closes the for loop opened in the scriptlet above. Without it the JSP would not
			// compile.
			sb.append("<%}%>");
        }
        sb.append("\t\t</choiceGroup>\n");
    }
	private void getTableDefine(StringBuffer sb,XMLNode iNode){
        String iCollDataName = iNode.getAttrValue("iCollName");
        // A table without a collection name renders nothing, not even the scriptlet.
        if(iCollDataName==null)
            return;

        sb.append("\n<% IndexedCollection ");
        String iCollName = getICollName();
        sb.append(iCollName);
        sb.append(" = (IndexedCollection)utb.getContext().getElementAt(\"");
        sb.append(iCollDataName);
        sb.append("\");\n");
        sb.append("for(int i=0; i<");
        sb.append(iCollName);
        sb.append(".size(); i++){\n KeyedCollection kColl = (KeyedCollection)");
        sb.append(iCollName);
        sb.append(".getElementAt(i); %>\n");
        
		// Only the exact string "true" turns on column titles. With titles on, a column labelled
		// "Amount" prints as "Amount:" followed by its value.
		boolean needTitle = "true".equals(iNode.getAttrValue("needTableTitle"));
        for (int i = 0; i < iNode.getChilds().size(); i++)
        {
            XMLNode cNode = (XMLNode) iNode.getChilds().elementAt(i);
            String dataName = cNode.getAttrValue("dataName");
            // One label per column child is repeated for each row of the collection. There is no
            // row element.
            sb.append("\t\t\t<label name=\" \" text=\"");
            String label = cNode.getAttrValue("label");
            if(needTitle && label!=null){
				sb.append(label);
				sb.append(":");
			}
			String pattern = cNode.getAttrValue("pattern");
            if(pattern!=null){
                sb.append("<%=utb.formatValue((String)kColl.getValueAt(\"");
                sb.append(dataName);
                sb.append("\"), \"");
                sb.append(pattern);
                sb.append("\")%>");
            }else{
                sb.append("<%=kColl.getValueAt(\"");
                sb.append(dataName);
                sb.append("\")%>");
            }
            sb.append("\"/>\n");
        }
        sb.append("<%}%>");
    }
	
    private void convertCommand(XMLNode node, StringBuffer sb)
    {
        // isMainMenu is copied through unchanged when present and omitted otherwise.
        if(node.getAttrValue("isMainMenu")!=null){
			sb.append("\t<command isMainMenu=\"");
			sb.append(node.getAttrValue("isMainMenu"));
			sb.append("\">\n");
		}else
			sb.append("\t<command>\n");

        for (int i = 0; i < node.getChilds().size(); i++)
        {

            XMLNode iNode = (XMLNode) node.getChilds().elementAt(i);
            sb.append("\t\t<item name=\"");
            sb.append(iNode.getAttrValue("name"));
            sb.append("\" text=\"");
            sb.append(iNode.getAttrValue("text"));
            sb.append("\" action=\"");
            String jspFile = getJSPFileName(iNode);
            // getJSPFileName returns null both when the item has no jspFileName and when the name
            // isn't found under the jsps node. Either case falls back to the item's raw href.
            if (jspFile != null)
            {
                sb.append("<%=utb.getJSPPath(\"");
				sb.append(jspFile);
				sb.append("\")%>");
				
				String params = iNode.getAttrValue("params");
				sb.append("?dse_sessionId=<%=utb.getSessionId()%>");
				if(params!=null){
					sb.append("&amp;");
					sb.append(normalize(params));
				}
            } else
            {
                sb.append(iNode.getAttrValue("href"));
            }
            sb.append("\"/>\n");
        }
        sb.append("\t</command>\n");
    }

    private String getActionURL(XMLNode form)
    {
        // Only "JSPFile" selects a JSP target. Any other actionType, including none, posts to a
        // KJava request path, chosen by whether isSessionReq is exactly "true".
        if ("JSPFile".equals(form.getAttrValue("actionType")))
        {
            String jspFile = getJSPFileName(form);
            String actionURL = "<%=utb.getJSPPath(\"";
            actionURL += jspFile;
            actionURL += "\")%>";
            return actionURL;
        } else
        {
    		if ("true".equals(form.getAttrValue("isSessionReq")))
             return "<%=utb.getKJavaSessionReqPath()%>";
           else
            return "<%=utb.getKJavaReqPath()%>";
        }
    }

    /**
     * Both branches send the client op id as htmlCltOp. The JSP branch adds the session id itself,
     * while the other branch leaves the required fields for srvOpName to
     * utb.getKJavaRequiredFields.
     */
    private void getFormHeadDefine(XMLNode form,StringBuffer sb){
		if ("JSPFile".equals(form.getAttrValue("actionType")))
        {
			sb.append("\t\t<hidden name=\"dse_sessionId\" value=\"<%=utb.getSessionId()%>");
			sb.append("\"/>\n");

			sb.append("\t\t<hidden name=\"htmlCltOp\" value=\"");
            sb.append(getClientOpId());
			sb.append("\"/>\n");
        }else{
            sb.append("\t\t<%=utb.getKJavaRequiredFields(\"\",\"");
			sb.append(form.getAttrValue("srvOpName"));
            sb.append("\")%>\n");
			sb.append("\t\t<hidden name=\"htmlCltOp\" value=\"");
            sb.append(getClientOpId());
            sb.append("\"/>\n");
        }
	}
	
    public void reportProblem(int severity, String message,
            String resourceLocation)
    {
        // Without a builder, problems are dropped silently, so conversion still completes.
        if (builder != null)
            builder.reportProblem(severity, message, resourceLocation);
    }

    public String getICollName()
    {
        // Post-increment: the first call returns "iColl0" and the next "iColl1".
        String value = "iColl" + iCollIdx++;
        return value;
    }
    
	/**
	 * Escapes the four markup characters and turns control characters below 32 into numeric
	 * references, e.g. a tab becomes "&#9;". This keeps params from breaking the double-quoted
	 * href attribute. Null gives an empty string.
	 */
	protected String normalize(String s) 
	{
		StringBuffer str = new StringBuffer();

		int len = (s != null) ? s.length() : 0;
		for (int i = 0; i < len; i++) 
		{
			char ch = s.charAt(i);
			switch (ch) 
			{
				case '<': 
					str.append("&lt;");
					break;
					
				case '>': 
					str.append("&gt;");
					break;
					
				case '&': 
					str.append("&amp;");
					break;
					
				case '"': 
					str.append("&quot;");
					break;
					
				default:
					// Example: a newline (10) becomes "&#10;". Characters from 32 up, including
					// non-ASCII ones, are copied unchanged.
					if (ch < 32) 
					{
						str.append("&#");
						str.append(String.valueOf((int)ch));
						str.append(";");
					} 					
					else 
					{
						str.append(ch);
					}
			}
		}
		return (str.toString());
	}
    /**
     * Resolves a node's jspFileName against the nearest "jsps" ancestor. A "refJsp" entry gets a
     * path relative to the current page, and any other entry keeps its name. Example: from page
     * "bank/a.jsp", refJsp "b.jsp" becomes "../b.jsp".
     */
    private String getJSPFileName(XMLNode iNode)
    {
        String fileName = iNode.getAttrValue("jspFileName");
        if (fileName == null)
            return null;
        XMLNode aNode = iNode;
        // Starts at the parent, so the node itself is never tested for being the jsps node.
        do
        {
            aNode = aNode.getParent();
        } while (aNode != null && !"jsps".equals(aNode.getNodeName()));
		
        XMLNode jspNode = aNode.findChildNodeNamed(fileName);
        if (jspNode == null)
            return null;
        if ("refJsp".equals(jspNode.getNodeName()))
        {
            String relativePath = getRelativePath(fileName);
            return relativePath;
        }
        return fileName;
    }

}
