/*
 * Turns a layout XML node into the text of a JSP page, using the page fields it inherits
 * (jspFileName, classify, isPreview, isLayoutContent, jsFunctionNode). convertXMLNodeToHtml writes
 * the sections in a fixed order: page directive and tag library or include header, then the head
 * with stylesheet and scripts, then the body whose table HtmlTableMaker writes into the same
 * buffer. "notation" children are placed by their notateType: "0" after the header, "1" between
 * </head> and <body>, "2" just before </body>. When useIDELayout is set, getDivInfoScript and
 * getDivInfo walk the same chain of divs, starting at the root div and following each targetDiv
 * id. getLoadContentScript builds a loadContent function that the body's onload calls.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

public class LayoutXMLToHtmlConvertor extends XMLToHtmlConvertor {
	public String convertXMLNodeToHtml(XMLNode node) {
		// The page name gets the classify folder in front when one is set: classify "acct" and
		// name "main.jsp" give "acct/main.jsp". It is stored before any output is built.
		jspFileName = node.getAttrValue("name");
		if(classify!=null && classify.length()>0){
			jspFileName = classify+"/"+jspFileName;
		}

		HtmlTableMaker maker = new HtmlTableMaker(this);
		StringBuffer buffer=new StringBuffer();
		// Only the exact value "true" turns this on; a missing attribute leaves it false.
		isLayoutContent = "true".equals(node.getAttrValue("toBeLayoutContent"));
		buffer.append("<%@page language=\"java\" contentType=\"text/html; charset=");
		// The page directive's charset comes from the JVM's file.encoding property, not from a
		// fixed value.
		buffer.append(System.getProperty("file.encoding"));
		buffer.append("\"%>\n");
		// Without tag libraries the page includes utb.jsp at a path relative to this page. The
		// utb.getJSPPath and utb.getSessionId scriptlets written further down need that include.
		if(IDEConstance.buildJspWithTaglib){
			buffer.append("<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n");
			buffer.append("<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n");
			buffer.append("<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n");
		}else{
			String fileName = "includes/utb.jsp";
			fileName=getRelativePath(fileName);
			buffer.append("<%@ include file=\"");
			buffer.append(fileName);
			buffer.append("\"%>");
		}

		Vector childs = node.getChilds();
		int i,j;
		XMLNode aNode;
		//添加任意位置节点，值为"0"将添加在jsp文件的头部，即<%@page ...%>之后。
		for(i=0;i<childs.size();i++){
			aNode = (XMLNode)childs.elementAt(i);
			if("notation".equals(aNode.getNodeName()) ){
				String notationType = aNode.getAttrValue("notateType");
				if("0".equals(notationType)){
					buffer.append("\n");//多加一个换行符
					buffer.append(aNode.getAttrValue("nodeValue"));
					buffer.append("\n");//多加一个换行符
				}
			}
		}
		buffer.append("\n<html>\n<head>\n");
		if( node.getAttrValue("title") != null ){
			buffer.append("<title>");
			buffer.append(node.getAttrValue("title"));
			buffer.append("</title>\n");
		}
		buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">\n");
		if(node.getAttrValue("CSSFile")!=null){
			// When building a JSP, the stylesheet path is resolved when the page runs, through the
			// file tag or utb.getJSPPath. In preview the resolved path is written directly.
			if(!isPreview){//构件JSP文件
				String value = getImageFilePath(node.getAttrValue("CSSFile"));
				if(IDEConstance.buildJspWithTaglib){
					// This writes href="<prefixfile fileName="value"/>. The closing quote of href
					// is added at the shared line after the branch.
					buffer.append("<link rel=\"stylesheet\" href=\"<");
					buffer.append(IDEConstance.tagPrefix);
					buffer.append("file fileName=\"");
					buffer.append(value);
					buffer.append("\"/>");
				}else{
					buffer.append("\n<% String cssFile=\"" + value + "\";%>\n");
					buffer.append("<link rel=\"stylesheet\" href=\"");
					buffer.append("<%=utb.getJSPPath(cssFile)%>");
				}
			}else{//项目预览状态
				buffer.append("<link rel=\"stylesheet\" href=\"");
				buffer.append(getImageFilePath(node.getAttrValue("CSSFile") ));
			}
			buffer.append("\" type=\"text/css\">\n");
		}

		// Loads myAjax.js, then declares the divInfos and lastElements arrays and the loadContent
		// function in one inline script.
		if(IDEConstance.useIDELayout){
			buffer.append("<script src=\"");
			if(!isPreview){//构件JSP文件
				if(IDEConstance.buildJspWithTaglib){
					buffer.append("<");
					buffer.append(IDEConstance.tagPrefix);
					buffer.append("file fileName=\"scripts/myAjax.js\"/>\"");
				}else{
					buffer.append("<%=utb.getJSPPath(\"scripts/myAjax.js\")%>\"");
				}
			}else{//项目预览状态
				buffer.append("/WebContent/scripts/myAjax.js\"");
			}
			buffer.append("  language=\"JavaScript\" type=\"text/JavaScript\"></script>");
			buffer.append("\n<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
			// If no child div has isRootDiv "true", the helper returns null, and StringBuffer
			// appends the four characters "null".
			buffer.append(getDivInfoScript(node));
			if(IDEConstance.useIDELayout){
				buffer.append(getLoadContentScript(node));
			}
			buffer.append("\n</script>\n");
		}
		buffer.append("</head>\n");

		//添加Body之前位置节点，值为"1"将添加在jsp文件<body标签之前，即在</head>之后、<body>之前。
		childs = node.getChilds();
		for(i=0;i<childs.size();i++){
			aNode = (XMLNode)childs.elementAt(i);
			if("notation".equals(aNode.getNodeName()) ){
				String notationType = aNode.getAttrValue("notateType");
				if("1".equals(notationType)){
					buffer.append("\n");//多加一个换行符
					buffer.append(aNode.getAttrValue("nodeValue"));
					buffer.append("\n");//多加一个换行符
				}
			}
		}
		XMLNode aJSPNode;
		XMLNode jsNode = node.getChild("javaScript");
		if(jsNode!=null){
			buffer.append("<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
			// The loop runs only when the inherited jsFunctionNode is set. Each javaScript child's
			// id is looked up there, and that function's funcDef text is copied out. Ids that are
			// not found are skipped, which can leave the script element empty.
			for(j=0;jsFunctionNode!=null && j<jsNode.getChilds().size();j++){
				aJSPNode = (XMLNode)jsNode.getChilds().elementAt(j);
				//在函数定义中查找所引用的函数节点
				XMLNode jspElem = jsFunctionNode.findChildNode(aJSPNode.getAttrValue("id"));
				if(jspElem!=null){
					XMLNode funcDefNode = jspElem.getChild("funcDef");
					if(funcDefNode!=null && funcDefNode.getAttrValue("nodeValue")!=null){
						buffer.append(funcDefNode.getAttrValue("nodeValue"));
					}
				}
			}
			buffer.append("\n</script>\n");
		}

		//处理script元素
		XMLNode scriptNode = node.getChild("script");
		// The script child's own funcDef text gets its own script element, and only when it has a
		// nodeValue.
		if(scriptNode!=null){
			XMLNode jsFunNode = scriptNode.getChild("funcDef");
			if(jsFunNode!=null && jsFunNode.getAttrValue("nodeValue")!=null){
				buffer.append("<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
				buffer.append(jsFunNode.getAttrValue("nodeValue"));
				buffer.append("\n</script>\n");
			}
		}

		if(IDEConstance.useIDELayout){
			getLoadContentScript(node);
			// The onload handler calls the loadContent function that was written into the head.
			buffer.append("\n<body ");
			buffer.append("onload=\"loadContent()\">\n");
		}else{
			buffer.append("\n<body>\n");
		}

		// Layout stays -1 unless the attribute is exactly "0". HtmlTableMaker appends the table to
		// this buffer, so it lands between <body> and the type "2" notations.
		int layout = -1;
		String layoutStr = node.getAttrValue("layout");
		if("0".equals(layoutStr)){
			layout = 0;
		}
		maker.getHtmlTable(buffer,node,layout);
		//添加任意位置节点，值为"2"将添加在jsp文件</body>标签之前，即在表格之后、</body>之前。
		for(i=0;i<childs.size();i++){
			aNode = (XMLNode)childs.elementAt(i);
			if("notation".equals(aNode.getNodeName()) ){
				String notationType = aNode.getAttrValue("notateType");
				if("2".equals(notationType)){
					buffer.append("\n");//多加一个换行符
					buffer.append(aNode.getAttrValue("nodeValue"));
					buffer.append("\n");//多加一个换行符
				}
			}
		}
		buffer.append("\n</body>\n");
		buffer.append("\n</html>\n");

		return buffer.toString();
	}

	/**
	 * Builds a single updateDivContent call that takes three arguments per child div having a
	 * contentURL (URL, div id, 'text'), in child order and comma-separated. Two such divs give
	 * updateDivContent('u1', 'd1', 'text', 'u2', 'd2', 'text').
	 */
	private String getLoadContentScript(XMLNode node){
		String divInfoStr = getDivInfo(node);
		StringBuffer buf = new StringBuffer();
		buf.append("function loadContent()\n");
		buf.append("{\n");
		buf.append("\tupdateDivContent(");
		boolean isFirst = true;
		XMLNode divNode;
		String contentURL;
		String type;
		String targetDiv;
		String targetUpdateDiv;
		String sessIdStr = "dse_sessionId=<%=utb.getSessionId()%>";
		boolean haveParam = false;
		for(int i=0;i<node.getChilds().size();i++){
			divNode = (XMLNode)node.getChilds().elementAt(i);
			if("div".equals(divNode.getNodeName())){
				contentURL = divNode.getAttrValue("contentURL");
				if(contentURL!=null){
					// The "?" test runs on the raw URL before it is wrapped. It decides whether
					// the menu parameters start with "?" or "&".
					haveParam = contentURL.indexOf('?')!=-1;
					if(IDEConstance.buildJspWithTaglib){
						// In tag mode the jspURL tag is left open here, so the query parameters
						// added next fall inside its jspFileName attribute until "/> closes it.
						contentURL = "<" + IDEConstance.tagPrefix + "jspURL jspFileName=\"" + contentURL;
					}else{
						contentURL = "<%=utb.getJSPPath(\"" + contentURL + "\")%>";
					}
					type = divNode.getAttrValue("type");
					targetDiv = divNode.getAttrValue("targetDiv");
					targetUpdateDiv = divNode.getAttrValue("targetUpdateDiv");
					if(!isFirst){
						buf.append(", ");
					}else{
						isFirst = false;
					}
					buf.append("'" + contentURL);
					// A menu div with contentURL "m.jsp", targetDiv "main" and id "menu", without
					// tag libraries, gives
					// <%=utb.getJSPPath("m.jsp")%>?targetDiv=main&divId=menu&divInfo=...&dse_sessionId=<%=utb.getSessionId()%>.
					if("menu".equals(type)){
						if(haveParam){
							buf.append("&targetDiv=");
						    buf.append(targetDiv);
						    if(targetUpdateDiv != null){
						        buf.append("&targetUpdateDiv=");
						        buf.append(targetUpdateDiv);
						    }
						}else{
						    buf.append("?targetDiv=");
						    buf.append(targetDiv);
						    if(targetUpdateDiv != null){
						        buf.append("&targetUpdateDiv=");
						        buf.append(targetUpdateDiv);
						    }
						}
						buf.append("&divId=");
						buf.append(divNode.getAttrValue("id"));
						if(divInfoStr != null){
							buf.append("&divInfo=");
							buf.append(divInfoStr);
						}
						if(IDEConstance.buildJspWithTaglib){
							buf.append("\"/>");
						}else{
							buf.append("&");
							buf.append(sessIdStr);
						}
					}else{
						// Other div types get only the session id, always after "?", whatever
						// haveParam says.
						if(IDEConstance.buildJspWithTaglib){
							buf.append("\"/>");
						}else{
							buf.append("?");
							buf.append(sessIdStr);
						}
					}
					buf.append("', '");
					buf.append(divNode.getAttrValue("id"));
					buf.append("', \'text\'");
				}
			}
		}
		// If no div has a contentURL, the function body is updateDivContent() with no arguments.
		buf.append(");\n};\n");
		return buf.toString();
	}
	
	/**
	 * Takes the first child div marked isRootDiv "true" and follows targetDiv ids through
	 * findChildNode. The walk stops only on a missing attribute or an id that is not found, so the
	 * chain must not loop back. Root "a" pointing to "b", with b having no targetDiv, gives
	 * divInfos = new Array("a", "b") and lastElements = new Array(2).
	 */
	private String getDivInfoScript(XMLNode node){
		//查找所有<div>结点，找出rootDiv所指向的那个<div>
		XMLNode divNode = null;
		for(int i=0;i<node.getChilds().size();i++){
			XMLNode aNode = (XMLNode)node.getChilds().elementAt(i);
			if(aNode.getNodeName().equals("div")){
				if("true".equals(aNode.getAttrValue("isRootDiv"))){
					divNode = aNode;
					break;
				}
			}
		}
		if(divNode == null) return null;
		
		String divInfoStr = "\nvar divInfos= new Array(\"" + divNode.getAttrValue("id") + "\"";
		int count = 1;
		String targetDiv;
		while(true){
			targetDiv = divNode.getAttrValue("targetDiv");
			if(targetDiv == null)
				break;
			divNode = node.findChildNode(targetDiv);
			if(divNode == null)
				break;
			count ++;
			divInfoStr += ", \"" + divNode.getAttrValue("id") + "\"";
		}
		divInfoStr += ");\nvar lastElements=new Array(" + count + ");\n";	
		return divInfoStr;
	}
	
	/**
	 * Walks the same chain as getDivInfoScript and writes "id:activateClass:direction;" for each
	 * div, for example "a:on:h;b:on:v;". A missing attribute shows up as "null" through string
	 * concatenation. loadContent sends this as the divInfo parameter of menu divs.
	 */
	private String getDivInfo(XMLNode node){
		//查找所有<div>结点，找出rootDiv所指向的那个<div>
		XMLNode divNode = null;
		for(int i=0;i<node.getChilds().size();i++){
			XMLNode aNode = (XMLNode)node.getChilds().elementAt(i);
			if(aNode.getNodeName().equals("div")){
				if("true".equals(aNode.getAttrValue("isRootDiv"))){
					divNode = aNode;
					break;
				}
			}
		}
		if(divNode == null) return null;
		
		String divInfoStr = divNode.getAttrValue("id") + ":" + 
			divNode.getAttrValue("activateClass") + ":" +
			divNode.getAttrValue("direction") + ";";
		String targetDiv;
		while(true){
			targetDiv = divNode.getAttrValue("targetDiv");
			if(targetDiv == null)
				break;
			divNode = node.findChildNode(targetDiv);
			if(divNode == null)
				break;
			divInfoStr += divNode.getAttrValue("id") + ":" + 
				divNode.getAttrValue("activateClass") + ":" +
				divNode.getAttrValue("direction") + ";";
		}
		return divInfoStr;
	}

}
