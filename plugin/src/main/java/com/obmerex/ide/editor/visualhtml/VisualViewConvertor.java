package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.builder.AbstractBuilder;
import com.obmerex.ide.editor.XMLNode;

/**
 * Declares conversion of an XMLNode to HTML text, along with setters for a builder, root path, JS
 * function node, client op id and classify value, path helpers, and problem reporting.
 */
public interface VisualViewConvertor {
	void setJSFunctionNode(XMLNode node);
	void setBuilder(AbstractBuilder builder);
	void setRootPath(String rootPath);
	void setClientOpId(String id);
	void setClassify(String id);
	String getClientOpId();
	String convertXMLNodeToHtml(XMLNode aNode);	
	String getRelativePath(String path);
	String getImageFilePath(String imageFileName);
	void reportProblem(int type,String title,String prompt);
	String getICollName();
}
