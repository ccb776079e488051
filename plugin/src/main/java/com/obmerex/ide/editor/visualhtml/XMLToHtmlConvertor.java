/*
 * Turns an XML page-definition node into the text of a JSP page. convertXMLNodeToHtml clears and
 * refills two shared buffers: headBuffer for the directives, the head and the script, and
 * onLoadBuffer for the body of a generated loadMe function. The page body is built separately
 * through HtmlTableMaker, which is handed this converter and so shares its state. The setters are
 * read during conversion, so they should be called before it. The finished loadMe text and the
 * body are joined onto the head only at the end.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.builder.AbstractBuilder;
import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

/**
 * HTML 成品代码转换器
 * @see HtmlTableMaker
 */
public class XMLToHtmlConvertor implements VisualViewConvertor {
	
	//是否是预览模式
	public static boolean isPreview = false;
	
	// 是否仅成品为: 内容成品
	protected boolean isLayoutContent;

	protected String rootPath;

	/**
	 * Built from the root node's name, with classify as a prefix; getRelativePath counts its
	 * slashes to find the way back up to the web root.
	 */
	protected String jspFileName;

	protected String clientOpId;
	
    protected AbstractBuilder builder;
	
	protected String classify = null;
	/**
	 * Never reset by a conversion, so collector names keep rising across pages converted by the
	 * same instance.
	 */
	int iCollIdx = 0;
	/**
	 * Holds function definitions that the page's javaScript children refer to by their id
	 * attribute.
	 */
	protected XMLNode jsFunctionNode;
	
	/**
	 * 添加此成品的客户端脚本函数定义
	 * @param node
	 */
	public void setJSFunctionNode(XMLNode node) {
		jsFunctionNode = node;
	}

	/**
	 * 设定编译器
	 * @param builder
	 */
	public void setBuilder(AbstractBuilder builder) {
		this.builder = builder;
	}
	/**
	 * 设置build的目的路径
	 * @param path
	 */
	public void setRootPath(String path) {
		this.rootPath = path;
	}

	/**
	 * 设置成品代码中的交易代码属性值
	 * @param value 成品中交易代码属性值
	 */
	public void setClientOpId(String value) {
		this.clientOpId = value;
	}

	/**
	 * @param classify The classify to set.
	 */
	public void setClassify(String classify) {
		this.classify = classify;
	}
	
	/**
	 * 获得成品代码中的交易代码属性值
	 * @return 成品中交易代码属性值
	 */
	public String getClientOpId() {
		return clientOpId;
	}

	/**
	 * 转换XML 成品代码到HTML代码
	 * @param node 成品代码根节点
	 * @return page标记转换后的HTML代码
	 */
	public String convertXMLNodeToHtml(XMLNode node) {
		// Both buffers are reset so one instance can convert several pages; onLoadBuffer is given
		// the same loadMe header as its initial value.
		headBuffer.setLength(0);
		onLoadBuffer.setLength(0);
		onLoadBuffer.append("\nfunction loadMe()\n{\n");
		this.jspFileName = node.getAttrValue("name");
		if (classify != null && classify.length() > 0) {
			// For example, classify "acct" and name "query" give "acct/query".
			jspFileName = classify + "/" + jspFileName;
		}
		HtmlTableMaker maker = new HtmlTableMaker(this);
		StringBuffer buffer = new StringBuffer();
		// Only the exact string "true" marks the page as layout content.
		isLayoutContent = "true".equals(node.getAttrValue("toBeLayoutContent"));		
		
		headBuffer.append("<%@page language=\"java\" contentType=\"text/html; charset=");
		// The JSP charset follows the JVM's default encoding, while the meta tag below always says
		// GBK.
		headBuffer.append(System.getProperty("file.encoding"));
		headBuffer.append("\"%>\n");

		if (IDEConstance.buildJspWithTaglib) {
			headBuffer.append("<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n");
			headBuffer.append("<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n");
			headBuffer.append("<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n");		
		} else {		
			String fileName ="includes/utb.jsp";		
		
			// jspFileName must already be set here: for "acct/query" this gives
			// "../includes/utb.jsp".
			fileName = getRelativePath(fileName);
			
			headBuffer.append("<%@ include file=\"");
			headBuffer.append(fileName);
			headBuffer.append("\"%>");
		}		
		
		// Notations are placed by notateType: "0" before the html element, "1" in the head after
		// the stylesheet, and "2" at the end of the body.
		Vector childs = node.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("notation".equals(aNode.getNodeName())) {
				String notationType =aNode.getAttrValue("notateType");
				if ("0".equals(notationType)) {
					headBuffer.append("\n");
					headBuffer.append(aNode.getAttrValue("nodeValue"));
					headBuffer.append("\n");
				}

			}
		}
		
		
		headBuffer.append("\n<html>\n<head>\n");
		if(node.getAttrValue("title")!=null)
		{
			headBuffer.append("<title>");
			headBuffer.append(node.getAttrValue("title"));
			headBuffer.append("</title>\n");
		}
		headBuffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\">\n");
		headBuffer.append("<!-- IDE required content, please don't delete it. -->\n");
		// This comment records the page settings; a null value is written as the text "null".
		headBuffer.append("<!-- htmlTrxCode=\"");
		headBuffer.append(clientOpId);
		headBuffer.append("\" toBeLayoutContent=\"");
		headBuffer.append(isLayoutContent);
		headBuffer.append("\" contentDivId=\"");
		headBuffer.append(IDEConstance.contentDivID);
		headBuffer.append("\" htmlTrxFileName=\"");
		headBuffer.append(htmlTrxFileName);
		headBuffer.append("\" -->\n");

		if (node.getAttrValue("CSSFile") != null) {
			// A layout-content page gets no stylesheet unless it is in preview mode. Preview links
			// the path directly, and a normal page links it through a tag or a scriptlet.
			if ((!isPreview && !isLayoutContent)) {
				String fileName = getImageFilePath(node.getAttrValue("CSSFile"));
				if (IDEConstance.buildJspWithTaglib) {
					headBuffer.append("<link rel=\"stylesheet\" href=\"<");
					headBuffer.append(IDEConstance.tagPrefix);
					headBuffer.append("file fileName=\"");					
					headBuffer.append(fileName);
					headBuffer.append("\"/>");
					headBuffer.append("\" type=\"text/css\">\n");
				} else {
					// A scriptlet variable holds the path, and utb.getJSPPath resolves it when the
					// page runs.
					headBuffer.append(new StringBuffer("\n<% String cssFile=\"").append(fileName).
							append("\";%>\n").toString());
					headBuffer.append("<link rel=\"stylesheet\" href=\"");
					headBuffer.append("<%=utb.getJSPPath(cssFile)%>");
					headBuffer.append("\" type=\"text/css\">\n");
				}

			} else if (isPreview) {
				headBuffer.append("<link rel=\"stylesheet\" href=\"");
				headBuffer.append(getImageFilePath(node.getAttrValue("CSSFile")));
				headBuffer.append("\" type=\"text/css\">\n");
			}
		}		
		
		childs = node.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("notation".equals(aNode.getNodeName())) {
				String notationType =aNode.getAttrValue("notateType");
				if ("1".equals(notationType)) {
					headBuffer.append("\n");
					headBuffer.append(aNode.getAttrValue("nodeValue"));
					headBuffer.append("\n");
				}

			}
		}
		
		
		headBuffer.append("<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
		XMLNode jsNode = node.getChild("javaScript");
		if (jsNode != null) {
			XMLNode refNode;
			XMLNode funcNode;
			XMLNode funcDefNode;
			// If jsFunctionNode is null, no function definitions are written; ids that are not
			// found are skipped.
			for (int i=0; jsFunctionNode!=null && i <jsNode.getChilds().size(); i++) {
				refNode = (XMLNode)jsNode.getChilds().elementAt(i);
				funcNode = jsFunctionNode.findChildNode(refNode.getAttrValue("id"));
				if (funcNode != null) {
					funcDefNode = funcNode.getChild("funcDef");
					if (funcDefNode != null && funcDefNode.getAttrValue("nodeValue") != null) {
						headBuffer.append(funcDefNode.getAttrValue("nodeValue"));
					}
				}
			}
		}
		
		// From here buffer holds the body, while headBuffer stays open so that script text can
		// still be added to it.
		buffer.append("</head>\n");
		
		/* 转换 script 节点为 body 节点的属性 */
		XMLNode scriptNode = node.getChild("script");
		if (scriptNode != null) {
			XMLNode scriptDefNode = scriptNode.getChild("scriptDef");

			if (scriptDefNode != null && scriptDefNode.getAttrValue("nodeValue") != null) {
				String scriptDefValue = scriptDefNode.getAttrValue("nodeValue");
				String tmp = scriptDefValue.toLowerCase();
				// Once "onload" appears anywhere, the text between the first two double quotes
				// becomes a loadMe statement; for example onload="init()" adds "init();".
				if (tmp.indexOf("onload") != -1) {
					int idx1 = tmp.indexOf('\"');
					if (idx1 != -1) {
						int idx2 = tmp.indexOf('\"', idx1 + 1);
						if (idx2 != -1) {
							String txt = scriptDefValue.substring(idx1 + 1, idx2);
							addLoadMeScript(txt + ";\n");
						}
					}
				}

				buffer.append("\n<body ");
				// The whole scriptDef value is still written as the body's attributes.
				buffer.append(scriptDefValue);
				buffer.append(">\n");
			} else {
				buffer.append("\n<body>\n");
			}
			
			XMLNode funcDefNode = scriptNode.getChild("funcDefNode");
			if (funcDefNode != null && funcDefNode.getNodeValue() != null) {
				// The script element is open at this point, so the function text lands inside it.
				addScriptFunction(funcDefNode.getNodeValue());
			}
		} else {
			buffer.append("\n<body>\n");
		}

		
		// Any value other than "0", including a missing one, is passed on as -1.
		int layout = -1; 
		String layoutStr = node.getAttrValue("layout");
		if ("0".equals(layoutStr)) {
			layout = 0;
		}
		maker.getHtmlTable(buffer, node, layout);

		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			if ("notation".equals(aNode.getNodeName())) {
				String notationType =aNode.getAttrValue("notateType");
				if ("2".equals(notationType)) {
					buffer.append("\n");
					buffer.append(aNode.getAttrValue("nodeValue"));
					buffer.append("\n");
				}

			}
		}
		buffer.append("\n</body>\n");
		buffer.append("\n</html>\n");
		// loadMe is closed only after the table maker has run, so onload text added during body
		// building is kept.
		onLoadBuffer.append("\n}\n");
		headBuffer.append(onLoadBuffer);
		headBuffer.append("\n</script>\n");
		// The body comes after the closed script, giving head, then loadMe, then body.
		headBuffer.append(buffer);
		
		return headBuffer.toString();
	}

	/**
	 * 页面头部（含脚本）的输出缓冲
	 */
	private StringBuffer headBuffer = new StringBuffer();

	//将 js 从 script 节点添加到<head>
	public void addScriptFunction(String value) {
		headBuffer.append("\n");
		headBuffer.append(value);
	}
	
	//script节点下的onload属性添加到loadMe函数
	public void addLoadMeScript(String value) {
		// The newline goes to headBuffer while the statement goes to onLoadBuffer.
		headBuffer.append("\n");
		onLoadBuffer.append(value);
	}
	
	private StringBuffer onLoadBuffer = new StringBuffer("\nfunction loadMe()\n{\n");

	public String getRelativePath(String dstPath) {
		// One "../" is added for each slash or backslash in jspFileName: "acct/query" gives "../"
		// + dstPath, and a name with no slash returns dstPath unchanged.
		String dst="";
		// 取得从local到root的目录
		String tmp = jspFileName.replace('\\', '/');
		int idx = tmp.indexOf('/');

		while (idx != -1) {
			dst += "../";
			idx = tmp.indexOf('/',idx + 1);
		}
		return dst + dstPath;
	}

	public String getImageFilePath(String fileName) {

		try {
			fileName = fileName.replace('\\', '/');
			// The offset 11 skips "WebContent" and the separator after it:
			// "C:/p/WebContent/css/a.css" gives "css/a.css", made relative in preview mode.
			int idx = fileName.indexOf("WebContent");
			if (idx != -1) {
				if (isPreview) {
					return getRelativePath(fileName.substring(idx + 11));
				} else {
					return fileName.substring(idx + 11);
				}
			} else {
				// A path outside WebContent is reported and then returned with only its slashes
				// normalized.
				reportProblem(0, Messages
						.getString("XMLToHtmlConvertor.JSP_file_refer_image_file_to_other_path_otherthen_the_project_WebContentPath_!_n__10")
						+ fileName, "");
			}
		} catch (Exception e) {
			// A null fileName lands here and null is returned.
			reportProblem(0, Messages.getString("XMLToHtmlConvertor.Internal_error_n__12") + e, "");
		}

		return fileName;
	}

	//	 帮助类函数
	/**
	 * 报告分析错误
	 * @param type 错误类型
	 * @param msg 错误信息 
	 * @param location 报告源
	 */
	public void reportProblem(int type, String msg, String location) {
		// Problems are dropped when no builder has been set.
		if (builder != null) {
			builder.reportProblem(type, msg, location);
		}
	}

	/** 
	 * 获取内容收集器名
	 * @return  iColl 加上递增序号
	 */
	public String getICollName() {
		// Post-increment, so the first name is "iColl0".
		String value = "iColl" + iCollIdx++;
		return value;
	}

	/**
	 * 是否为内容成品
	 * @return 为内容成品则返回true
	 */
	public boolean isMeTheLayoutContent() {
		return isLayoutContent;
	}
	/**
	 * Written into the head comment as htmlTrxFileName; null if never set.
	 */
	private String htmlTrxFileName;

	public void setHtmlTrxFileName(String htmlTrxFileName) {
		this.htmlTrxFileName = htmlTrxFileName;
	}
}
