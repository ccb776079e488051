/*
 * Renders one node of the visual page model as HTML or JSP text, appending it to a caller-supplied
 * StringBuffer. getHTMLString maps the node's element name to an integer code, optionally opens a
 * td sized from the node's bounds, and dispatches to one generator per control kind. Forms, blocks
 * and divs hand their contents back to HtmlTableMaker, and unknown elements are echoed
 * recursively. Generators pick their output from the static flags XMLToHtmlConvertor.isPreview and
 * IDEConstance.buildJspWithTaglib: prefixed custom tags, plain HTML with JSP scriptlets, or
 * preview HTML with direct image paths. Notation children are spliced in at fixed points chosen by
 * their numeric notateType, and script functions, page-load calls and client-op ids go through the
 * shared convertor.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.editor.XMLNode;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Each instance renders one model node placed in a layout grid. rowspan and colspan are public and
 * are read only by addTD; nothing in this class sets them to anything but zero.
 */
public class TableCell {

    /**
     * Shared with the rest of the conversion run: it supplies client-op ids, collection variable
     * names, relative and image paths, and collects script functions and page-load calls that are
     * emitted elsewhere. It is set only by the two-argument constructor.
     */
    private XMLToHtmlConvertor convertor; // 转换器
	public XMLNode node = null;				// 单元内的主题结点
	public int rowspan = 0;				// 向下合并的单元格数
	public int colspan = 0;				// 向右合并的单元格数
	
	public int x0;						// 单元左上角开始X坐标
	public int y0;						// 单元左上角开始Y坐标
	public int height;					// 单元总高度
	public int width;					// 单元总宽度
	
	/**
	 * Pixels per character when turning a pixel width into an input size attribute, for example
	 * 120 / 8 = 15.
	 */
	private static final int FONTXPOINT = 8; // 汉字的大小
	
	/**
	 * Extra notation nodes attached from outside; addAppendNotation casts every entry to XMLNode,
	 * so anything else added here makes it throw ClassCastException.
	 */
	private Vector appendedNotation = new Vector(10); // 后附加的附注语句。
	
    /**
     * Entries are kept in insertion order and are written in that order by addAppendNotation.
     */
    public void addAppendedNotation(Object obj)
    {
        appendedNotation.addElement(obj);
    }
    
	/**
	 * 建立空表格
	 */
	public TableCell(){}

	
	/**
	 * Copies the node's rectangle into x0, y0, width and height once, so later changes to the
	 * node's bounds do not reach an existing cell; only width is read again here, by addTD.
	 */
	public TableCell(XMLToHtmlConvertor convertor, XMLNode node)
	{
	    this.convertor = convertor;
	    
	    this.node = node;
	    
	    Rectangle rec = HtmlTableMaker.getBounds(node);
	    x0 = rec.x;	
	    y0 = rec.y;
	    width = rec.width;
	    height = rec.height;
	}
	
    /**
     * Local names of the custom tags written in taglib mode; each is prefixed with
     * IDEConstance.tagPrefix, so LABEL_TAG becomes the prefix followed by "label".
     */
    private static String LABEL_TAG = "label";
    private static String TEXT_TAG = "text";
    private static String COMBO_TAG = "combobox";
    private static String LIST_TAG = "list";
    private static String FORM_TAG = "form";
    private static String TABLE_TAG = "table";
    private static String TABLE_COL_TAG = "tableColumn";
    
    private static String URI_JSP_TAG = "jspAction";
    private static String JSP_URL_TAG = "jspURL";
    private static String URI_SRVOP_TAG = "srvOpAction";
    private static String FILE_TAG = "file";
    private static String INPUT_FIELD_TAG = "input";
    private static String TEXT_AREA_TAG = "textArea";
    private static String URL_TAG = "URL";
    private static String SELECT_TAG = "select";
    private static String IMG_TAG = "img";
    
	/**
	 * These codes are compared numerically in getHTMLString: values up to NODE_OUT_FIELD (10),
	 * plus NODE_PARAGRAPH, get a td carrying the CSSClass attribute. Renumbering them therefore
	 * changes which cells are styled, not just the dispatch.
	 */
	static int NODE_LABEL = 0;
	static int NODE_TEXT_FIELD = 1;
	static int NODE_PASSWORD_FIELD = 2;
	static int NODE_IMAGE_INPUT = 3;
	static int NODE_TEXT_OUT_AREA = 4;
	static int NODE_IMAGE = 5;
	static int NODE_BUTTON = 6;
	static int NODE_SRV_OP_ACTION = 7;
	static int NODE_JSP_ACTION = 8;
	static int NODE_COMBOBOX = 9;
	static int NODE_OUT_FIELD = 10;
	
	static int NODE_FORM = 11;
	static int NODE_TABLE = 12;
	static int NODE_BLOCK = 13;
	static int NODE_PARAGRAPH = 14;
	static int NODE_DIV = 15;
	static int NODE_URL = 16;
	
	static int NODE_DOCUMENT = 17;
	static int NODE_TEAXAREA = 18;
	static int NODE_CHECK_BOX = 19;
	static int NODE_RADIO_BOX = 20;
	
	/**
	 * Exact, case-sensitive match on the element name, so "label" or "table" in lower case fall
	 * through to -1 while "form", "block", "paragraph", "div" and "document" must be lower case. A
	 * null name throws NullPointerException.
	 */
	public int getNodeType(String nodeType){
		if (nodeType.equals("Label"))
			return NODE_LABEL;
		else if (nodeType.equals("TextField"))
			return NODE_TEXT_FIELD;
		else if (nodeType.equals("PasswordField"))
			return NODE_PASSWORD_FIELD;
		else if (nodeType.equals("ImageInput"))
			return NODE_IMAGE_INPUT;
		else if (nodeType.equals("TextOutArea"))
			return NODE_TEXT_OUT_AREA;
		else if (nodeType.equals("Image"))
			return NODE_IMAGE;
		else if (nodeType.equals("Button"))
			return NODE_BUTTON;
		else if (nodeType.equals("srvOpAction"))
			return NODE_SRV_OP_ACTION;
		else if (nodeType.equals("jspAction"))
			return NODE_JSP_ACTION;
		else if (nodeType.equals("URL"))
			return NODE_URL;
		else if (nodeType.equals("ComboBox"))
			return NODE_COMBOBOX;
		else if (nodeType.equals("OutField"))
			return NODE_OUT_FIELD;
		else if (nodeType.equals("form"))
			return NODE_FORM;
		else if (nodeType.equals("Table"))
			return NODE_TABLE;
		else if (nodeType.equals("block"))
			return NODE_BLOCK;
		else if (nodeType.equals("paragraph"))
			return NODE_PARAGRAPH;
		else if (nodeType.equals("div"))
			return NODE_DIV;
		else if (nodeType.equals("document"))
			return NODE_DOCUMENT;
		else if (nodeType.equals("TextArea"))
			return NODE_TEAXAREA;
		else if (nodeType.equals("checkBox"))
			return NODE_CHECK_BOX;
		else if (nodeType.equals("radioBox"))
			return NODE_RADIO_BOX;
			
		// -1 sends the node to getUnDefinedNodeDefine in getHTMLString, and since -1 is not above
		// NODE_OUT_FIELD, its td also gets the CSSClass attribute.
		return -1;
	}
	
	/**
	 * 
	 * 产生如下格式内容(示例):
	 * 	<td width="100">
	 * 		<?jsp=utb.getJSPPath("icon-xxx.gif")?>
	 * 	</td>
	 * 
	 * @param buffer
	 * @param layout
	 */
	public void getHTMLString(StringBuffer buffer, int layout)
	{	
		// Output order is: the opening td (only when layout is 0), type 3 notations inside that
		// tag, the node-specific content, type 2 notations, and the closing td (again only when
		// layout is 0). Any other layout value writes the content bare, leaving the surrounding
		// markup to the caller.
		int nodeWidth = 0;
		try {
			nodeWidth = Integer.parseInt(node.getAttrValue("width"));
		}
		catch(Exception e) {}
		
		String classStr = node.getAttrValue("CSSClass");
		
			// 得到结点的名称，及其在内部真实编码。再判断本结点是否需要增加"TD"定义
			String nodeTypeStr = node.getNodeName();
			int nodeType = getNodeType(nodeTypeStr);
			// Codes above 10 other than paragraph (form, table, block, div, URL, document, text
			// area, check box, radio box) get a td without CSSClass; every other code, including
			// -1, gets it. For example, "TextArea" maps to 18, so its cell carries no class even
			// when CSSClass is set.
			if (nodeType > NODE_OUT_FIELD && nodeType != NODE_PARAGRAPH) {
				if (layout == 0) {
					addTD(buffer);
					addNotation(buffer, 3);
					// addTD leaves the td tag open so the class and the notations can be placed
					// inside it before it is closed here.
					buffer.append(" >");
				}
			} else {
				if (layout == 0) {
					addTD(buffer);
					if(classStr != null){
						buffer.append(" class=\"");
						buffer.append(classStr);
						buffer.append("\"");
					}
								
					addNotation(buffer, 3);

					buffer.append(" >");
				}
			}
		
		// 分类产生不同结点的定义内容
		if(nodeType == NODE_LABEL)
		{
			getLabelDefine(node, buffer);
		}
		else if(nodeType == NODE_TEXT_FIELD || nodeType == NODE_PASSWORD_FIELD)
		{
			// The attribute is written onto the model node itself and stays there after rendering.
			// The taglib branch of getInputFieldDefine copies every attribute through
			// getNodeAttrStr, so it then also emits type="PASSWORD"; the plain branch chooses the
			// input type from nodeType instead.
			if (nodeType==NODE_PASSWORD_FIELD)
				node.setAttrValue("type","PASSWORD");
			getInputFieldDefine(node, buffer, nodeType);
		}
		else if(nodeType == NODE_TEAXAREA)
		{
			getTextAreaDefine(node, buffer, nodeType);
		}
		else if(nodeType == NODE_IMAGE_INPUT)
		{
			getImageInputDefine(node, buffer);
		}
		else if(nodeType == NODE_TEXT_OUT_AREA)
		{
		    // Text output areas have no wrapping element: type 0 notations come first, then each
		    // line of nodeValue followed by a br tag.
		    addNotation(buffer, 0);
		    appendParagraphs(buffer, node.getAttrValue("nodeValue"));
		}
		else if(nodeType == NODE_IMAGE)
		{
			addImageNode(node, buffer);
		}
		else if(nodeType == NODE_BUTTON)
		{
			getButtonDefine(node, buffer);
		}
		else if(nodeType == NODE_SRV_OP_ACTION)
		{
			getSrvOpActionDefine(node, buffer);
		}
		else if(nodeType == NODE_JSP_ACTION)
		{
			getJspActionDefine(node, buffer);
		}
		else if(nodeType == NODE_URL)
		{
			getURLDefine(node, buffer);
		}
		else if(nodeType == NODE_COMBOBOX)
		{
			getComboboxDefine(node,buffer);
		}
		else if(nodeType == NODE_OUT_FIELD)
		{
			getOutFieldDefine(node, buffer);
		}
		else if(nodeType == NODE_FORM)
		{
			getFormDefine(buffer);
		}
		else if(nodeType == NODE_TABLE)
		{
			getTableDefine(buffer);
		}
		else if(nodeType == NODE_BLOCK)
		{
			getBlockDefine(buffer);
		}
		else if(nodeType == NODE_PARAGRAPH)
		{
			getParagraphDefine(buffer);
		}
		else if(nodeType == NODE_DIV)
		{
			getDivDefine(buffer);
		}
		else if(nodeType == NODE_CHECK_BOX)
		{
			getSelectDefine(node,buffer, nodeType);
		}
		else if(nodeType == NODE_RADIO_BOX)
		{
			getSelectDefine(node,buffer, nodeType);
		}
		else if (nodeType == NODE_DOCUMENT){
		
			int i = 0;
			i++;
		}
		else
		{
		    getUnDefinedNodeDefine(node, buffer);
		}
		
		// Type 2 notations are written after the content of every node kind, inside the td when
		// one was opened.
		addNotation(buffer, 2);
					
		if(layout==0)
			buffer.append("</td>");
	}
	
	
	/**
	 * A div with the node's optional id and style, wrapping the same nested table that
	 * getBlockDefine produces for this node.
	 */
	private void getDivDefine(StringBuffer buffer) {
		buffer.append("\n<div ");
		
		String id = node.getAttrValue("id");
		if (id != null) {
		    buffer.append("id=\"" + id + "\" ");
		}
		
		String style = node.getAttrValue("style");
		if (style != null) {
		    buffer.append("style=\"" + style + "\""); 
		}
		
		buffer.append(">"); 
		
		getBlockDefine(buffer);
		
		buffer.append("\n</div>\n"); 
	}
	
    /**
     * In taglib mode this writes a prefixed img tag carrying the node's remaining attributes plus
     * src and customAttr; in plain JSP mode the src is wrapped in a utb.getJSPPath scriptlet; in
     * preview the image path is written directly. The node parameter supplies the image, script
     * and name, but the addNotation calls read this.node, and the two differ when a paragraph
     * renders a child image.
     */
    private void addImageNode(XMLNode node, StringBuffer buffer) {
        if(!XMLToHtmlConvertor.isPreview) {
            String imgFile = getImageStr(node.getAttrValue("imageFile"));
            
            if (IDEConstance.buildJspWithTaglib) {
                buffer.append("<");
                buffer.append(IDEConstance.tagPrefix);
                buffer.append(IMG_TAG);
                // imageFile is excluded because it is re-emitted below as src, after conversion
                // through the convertor's image path.
                buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;imageFile;"));
             
                buffer.append(" src=\"");
                    buffer.append(imgFile);
                buffer.append("\"");
              
                StringBuffer buf = new StringBuffer();
                // The scriptDef text is gathered into a scratch buffer first so that
                // appendCustomAttrs can escape its quotes before it is placed inside the quoted
                // customAttr value.
                appendJSDefine(node, buf);
                appendCustomAttrs(buffer, buf.toString());
                
                appendPrivateJSDefine(node, buffer);
                
                buffer.append("/>");
            } else {
                buffer.append("<IMG SRC=\"");
                    buffer.append("<%=utb.getJSPPath(\"");
                    buffer.append(imgFile);
                    buffer.append("\")%>\" ");
                appendJSDefine(node, buffer);
                addNotation(buffer, 3);
                buffer.append("id=\"");
                buffer.append(node.getAttrValue("name"));
                buffer.append("\" ");
                buffer.append("/>");
            }
        } 
        else {
            buffer.append("<IMG SRC=\"");
                buffer.append(getImageStr(node.getAttrValue("imageFile")));
                buffer.append("\" ");
            appendJSDefine(node, buffer);
            addNotation(buffer, 3);
            buffer.append("id=\"");
               buffer.append(node.getAttrValue("name"));
               buffer.append("\" ");
            buffer.append("/>");
        }
    }
	
    /**
     * In taglib mode a prefixed table tag is written with one nested column tag per TableColumn
     * child, and the method returns before any of the HTML and scriptlet generation below.
     */
    private void getTableDefine(StringBuffer buffer) {
        if (!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib) {
            buffer.append("\n<");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(TABLE_TAG);
            // width is not in this exclude list, unlike most other controls, so the table tag
            // keeps its width attribute.
            buffer.append(getNodeAttrStr(node, "x;y;height;fx;fy;fWidth;fHeight;jspFileName;"));
            buffer.append(getJSPFileAttrStr(node)); 
            buffer.append(getClientOpStr());
            
            buffer.append(" isLayoutContent=\"");
                buffer.append(convertor.isMeTheLayoutContent());
            buffer.append("\"");
            
            buffer.append(">");
            
            Vector childs = node.getChilds();
            for(int i=0; childs!=null && i<childs.size(); i++)
            {
                XMLNode column = (XMLNode)childs.elementAt(i); 
                if("TableColumn".equals(column.getNodeName()))
                {
                    buffer.append("\n\t<");
                    buffer.append(IDEConstance.tagPrefix);
                    buffer.append(TABLE_COL_TAG);
                    buffer.append(getNodeAttrStr(column, "x;y;height;fx;fy;fWidth;fHeight;jspFileName;"));
                    // getJSPFileAttrStr does not read its argument and resolves this.node's
                    // jspFileName, so every column tag repeats the table's jspFileName rather than
                    // the column's own.
                    buffer.append(getJSPFileAttrStr(node)); 
                    buffer.append(getClientOpStr());
                    
                    buffer.append("/>");
                }
            }
                
            buffer.append("\n</");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(TABLE_TAG);
            buffer.append(">");
            return;
        }
        
		
		String titleClass = node.getAttrValue("titleClass");
		String line1Class = node.getAttrValue("line1Class");
		String line2Class = node.getAttrValue("line2Class");
		
		// toBeForm is true only for the exact string "true"; formType falls back to 0 when it is
		// missing or not a number, so a table form wraps the whole table by default.
		boolean toBeForm = "true".equals(node.getAttrValue("toBeForm"));
		
        int formType = 0;
		try{formType = Integer.parseInt(node.getAttrValue("formType"));}catch(Exception e){}
	
		/**
		 * 
		 * <table> 中的表单:
		 * 
		 * formType==0, 为整个表格的表单
		 * formType==1, 为每行数据所属的表单
		 */
		if(toBeForm && formType == 0)
		{
			// With formType 0 one form opens before the table and is closed after the closing
			// Table tag; the hidden fields are written once.
			getFormHeadDefine(node, buffer);
			
			getFormHiddenFieldDefine(node, buffer);
		}
		
		String classStr = node.getAttrValue("CSSClass");
		
		// The width attribute is written as is, so a missing width produces width="null".
		buffer.append("\n<Table width=\"");
        buffer.append(node.getAttrValue("width"));
        buffer.append("\"");
        
        if (classStr != null) {
            buffer.append(" class=\"");
            buffer.append(classStr);
            buffer.append("\"");
        }
        
        appendTableAttrs(buffer, node);
        
        buffer.append(">\n");
		
		Vector childs = node.getChilds();
		
		// 输出表标题
        if("true".equals(node.getAttrValue("needTableTitle")))
		{
			// The header row has one td per TableColumn child, using the column's width and, when
			// present, its label text; other child kinds are skipped.
			if (titleClass != null)
			{
                buffer.append(" <tr class=");
                buffer.append(titleClass);
                buffer.append(">\n");
			}
			else
			{
                buffer.append(" <tr>\n");	
			}
			
			for(int i=0; childs!=null && i<childs.size(); i++)
			{
				XMLNode column = (XMLNode)childs.elementAt(i); 
				if("TableColumn".equals(column.getNodeName()))
				{
			        buffer.append("\n<td width=\"");
                    buffer.append(column.getAttrValue("width"));
                    buffer.append("\">");
                    if (column.getAttrValue("label") != null)
                        buffer.append(column.getAttrValue("label"));
			        buffer.append("</td>");
				}
			}
			
            buffer.append(" </tr>\n");
		}
		
		// 输出table内容
        buffer.append("<% IndexedCollection ");
        // The variable name comes from the convertor, presumably so that several tables on one
        // generated page declare different collection variables.
        String iCollName = convertor.getICollName();
        buffer.append(iCollName);
        buffer.append(" = (IndexedCollection)utb.getContext().getElementAt(\"");
        buffer.append(node.getAttrValue("iCollName"));
        buffer.append("\");\n");
        // This scriptlet opens a for loop over the rows, exposing the current row as kColl. Its
        // brace stays open until the final "<%}%>" written after the row's closing tr, so
        // everything between them is repeated once per row.
        buffer.append("for(int i=0; i<");
            buffer.append(iCollName);
            buffer.append(".size(); i++){\n KeyedCollection kColl = (KeyedCollection)");
            buffer.append(iCollName);
            buffer.append(".getElementAt(i); %>\n");
        
        // Even-indexed rows (i % 2 == 0, so the first row) use line1Class and odd rows use
        // line2Class; without a class a bare tr is written. This if/else scriptlet closes itself
        // before the cells begin.
        buffer.append("\n<% if(i%2==0){ %>");
		if (line1Class != null)
		{
             buffer.append(" <tr class=");
             buffer.append(line1Class);
             buffer.append(">\n");
		}
		else
		{
	         buffer.append(" <tr>\n");
		}
        buffer.append("\n<%} else {%>");            
		if (line2Class != null)
		{
             buffer.append(" <tr class=");
             buffer.append(line2Class);
             buffer.append(">\n");
		}
		else
		{
	         buffer.append(" <tr>\n");
		}
        buffer.append("\n<%}%>");
		
		// formType==1 时每行数据各有一个表单
		if(toBeForm && formType == 1)
		{
			// With formType 1 the form head and its hidden fields are written inside the loop, so
			// each row gets its own form, which is closed just before the row's closing tr.
			getFormHeadDefine(node, buffer);
			
			getFormHiddenFieldDefine(node, buffer);
		}
		
		for(int i=0; childs!=null && i<childs.size(); i++)
		{
			XMLNode column = (XMLNode)childs.elementAt(i); 
			if("TableColumn".equals(column.getNodeName()))
			{
				// A selfAction column shows its value as a link built by getTableColumnAction;
				// when the table is a form it may also carry an input of a plain field type.
				if("true".equals(column.getAttrValue("selfAction")))
				{
                    buffer.append("\n<td width=\"");
                    buffer.append(column.getAttrValue("width"));
                    buffer.append("\" ");

                    appendTableAttrs(buffer, column);
                    
	                addNotation(column, buffer, 3);
	                
	                buffer.append(">");
			
	                addNotation(column, buffer, 0);
	                    
	                getTableColumnAction(column, buffer);
	                
	                addNotation(column, buffer, 2);
			
	                // Only hidden, checkbox, radio and text field types add an input next to the
	                // link; submit, reset or no field type add nothing in this branch.
	                if(toBeForm)
	    			{
	                    String fieldType = column.getAttrValue("formFieldType");
	    				if("hidden".equals(fieldType) || "checkbox".equals(fieldType)
	    				   || "radio".equals(fieldType) || "text".equals(fieldType))
	    				{
	    	                buffer.append("\n<INPUT TYPE=\"");
	    	                buffer.append(fieldType);
	    	                buffer.append("\" NAME=\"");
	    	                buffer.append(column.getAttrValue("formDataName"));
	    	                buffer.append("\"");
	    	                // formValue takes precedence over the row value: a column with both
	    	                // gets the fixed formValue, and one with neither gets an input without
	    	                // a value attribute.
	    	                if (column.getAttrValue("formValue") != null)
	    					{
	    	                    	buffer.append(" value =\"");
	    	                    	buffer.append(column.getAttrValue("formValue"));
	    	                    	buffer.append("\"");
	    					}
	    					else if(column.getAttrValue("dataName") != null)
	    					{
	    	                     buffer.append(" value =\"");
	    	                     buffer.append("<%=kColl.getValueAt(\"");
	    	                     buffer.append(column.getAttrValue("dataName"));
	    	                     buffer.append("\")%>");
	    	                     buffer.append("\"");
	    					}
	    	                buffer.append("/>");
	    				}
	    			}
	                
	                buffer.append("</td>");
				}
				else
				{
                    buffer.append("\n<td width=\"");
                    buffer.append(column.getAttrValue("width"));
                    buffer.append("\" ");

                    appendTableAttrs(buffer, column);
                    
	                addNotation(column, buffer, 3);
	                
	                buffer.append(">");
			
	                addNotation(column, buffer, 0);
	    			
	    			// When the table is a form, the column's formFieldType decides between a
	    			// button, a bare value, or an input with optional trailing value text; without
	    			// a form the cell only shows the row value.
	    			if(toBeForm)
	    			{
	                    String fieldType = column.getAttrValue("formFieldType");
	                    
	                    if(!"hidden".equals(fieldType) && !"checkbox".equals(fieldType) 
	    		    				   && !"radio".equals(fieldType) && !"text".equals(fieldType))
	    		    	{
	                    	// Submit and reset columns show only the button, with formValue as its
	                    	// caption when set, and never the row's data value.
	                    	if("submit".equals(fieldType) || "reset".equals(fieldType))
	    		    		{
	    		                buffer.append("<INPUT TYPE=\"");
	    		                buffer.append(fieldType);
	    		                buffer.append("\" ");
	    		                
	    		                addNotation(column, buffer, 3);
	    		                
	    		                if (column.getAttrValue("formValue") != null)
	    						{
	    		                    	buffer.append(" value =\"");
	    		                    	buffer.append(column.getAttrValue("formValue"));
	    		                    	buffer.append("\"");
	    						}
	    		                
	    		                buffer.append("/>");
	    		    		}
	                    	else
	                    	{
	    		    			// Any other field type, or none at all, shows the row value,
	    		    			// passed through utb.formatValue when a pattern is set.
	    		    			if(column.getAttrValue("pattern") != null)
	    		    			{
	    		                	buffer.append("<%=utb.formatValue((String)kColl.getValueAt(\"");
	    		                	buffer.append(column.getAttrValue("dataName"));
	    		                	buffer.append("\"), \"");
	    		                	buffer.append(column.getAttrValue("pattern"));
	    		                	buffer.append("\")%>");
	    		    			}
	    		    			else
	    		    			{
	            	    			buffer.append("<%=kColl.getValueAt(\"");
	            	    			buffer.append(column.getAttrValue("dataName"));
	            	    			buffer.append("\")%>");
	    		    			}
		    		    	}
	                	}
	                    else
	    				{
	    		                // This branch is reached only for hidden, checkbox, radio and
	    		                // text, so fieldType is one of those four here; type 1 notations
	    		                // are placed inside the input tag before it is closed.
	    		                buffer.append("\n<INPUT TYPE=\"");
	    		                buffer.append(fieldType);
	    		                buffer.append("\" NAME=\"");
	    		                buffer.append(column.getAttrValue("formDataName"));
	    		                buffer.append("\"");
	    		                if (column.getAttrValue("formValue") != null)
	    						{
	    		                    	buffer.append(" value =\"");
	    		                    	buffer.append(column.getAttrValue("formValue"));
	    		                    	buffer.append("\"");
	    						}
	    						else if(column.getAttrValue("dataName") != null)
	    						{
	    		                     buffer.append(" value =\"");
	    		                     buffer.append("<%=kColl.getValueAt(\"");
	    		                     buffer.append(column.getAttrValue("dataName"));
	    		                     buffer.append("\")%>");
	    		                     buffer.append("\"");
	    						}
	    		                
	    		                addNotation(column, buffer, 1);
	    		                
	    		                buffer.append("/>\n");
	    		                // Checkbox and radio inputs are followed by the visible row value
	    		                // so the user sees what is being ticked; text inputs already show
	    		                // their value.
	    		                if(("checkbox".equals(fieldType) || "radio".equals(fieldType)) 
	    		                   && column.getAttrValue("dataName") != null)
	    		                {
	    		                	if(column.getAttrValue("pattern") != null)
	    			    			{
	    			                	buffer.append("<%=utb.formatValue((String)kColl.getValueAt(\"");
	    			                	buffer.append(column.getAttrValue("dataName"));
	    			                	buffer.append("\"), \"");
	    			                	buffer.append(column.getAttrValue("pattern"));
	    			                	buffer.append("\")%>");
	    			    			}
	    			    			else
	    			    			{
	            	    				buffer.append("<%=kColl.getValueAt(\"");
	            	    				buffer.append(column.getAttrValue("dataName"));
	            	    				buffer.append("\")%>");
	    			    			}
	    		                }
	    		        	}
	                    // A hidden field is invisible, so the row value is also written as plain
	                    // cell text after the input.
	                    if("hidden".equals(fieldType))
	                    {
    		            	if(column.getAttrValue("pattern") != null)
	    		    			{
	    		                	buffer.append("<%=utb.formatValue((String)kColl.getValueAt(\"");
	    		                	buffer.append(column.getAttrValue("dataName"));
	    		                	buffer.append("\"), \"");
	    		                	buffer.append(column.getAttrValue("pattern"));
	    		                	buffer.append("\")%>");
	    		    			}
	    		    			else
	    		    			{
	        		            	buffer.append("<%=kColl.getValueAt(\"");
	        		            	buffer.append(column.getAttrValue("dataName"));
	        		            	buffer.append("\")%>");
	    		    			}
	                    }
	    			}
	    			else
	    			{
		    			if(column.getAttrValue("pattern") != null)
		    			{
		                	buffer.append("<%=utb.formatValue((String)kColl.getValueAt(\"");
		                	buffer.append(column.getAttrValue("dataName"));
		                	buffer.append("\"), \"");
		                	buffer.append(column.getAttrValue("pattern"));
		                	buffer.append("\")%>");
		    			}
		    			else
		    			{
        	    			buffer.append("<%=kColl.getValueAt(\"");
        	    			buffer.append(column.getAttrValue("dataName"));
        	    			buffer.append("\")%>");
		    			}
	    			}
	
	                addNotation(column, buffer, 2);
	                
	                buffer.append("</td>");
				}
			}
		}
		
		// Closes the per-row form opened after the row's tr; the closing tr follows, so each form
		// stays inside one row.
		if(toBeForm && formType == 1)
		{
            buffer.append("</form>\n");
		}
        
        buffer.append("</tr>\n");
        // This "<%}%>" closes the row loop opened in the first scriptlet; moving it or the
        // preceding tr breaks the generated JSP or repeats the wrong markup.
        buffer.append("\n<%}%>\n</Table>\n");
        
        addNotation(node, buffer, 2);
		
		// A whole-table form is closed only after the type 2 notations, so those notations fall
		// inside the form.
		if(toBeForm && formType == 0)
		{
            buffer.append("</form>\n");
		}
	}
        
    /**
     * Copies optional align, cellspacing, cellpadding, border and background attributes of the
     * given node; each is skipped when absent. It is used both for the table tag and for each
     * column's td.
     */
    private void appendTableAttrs(StringBuffer buffer, XMLNode node) {
        if (node.getAttrValue("align") != null)
        {
    	    buffer.append(" align=\"");
    	    buffer.append(node.getAttrValue("align"));
    	    buffer.append("\" ");
        }
        if (node.getAttrValue("cellspacing") != null)
        {
    	    buffer.append(" cellspacing=\"");
    	    buffer.append(node.getAttrValue("cellspacing"));
    	    buffer.append("\" ");
        }
        if (node.getAttrValue("cellpadding") != null)
        {
    	    buffer.append(" cellpadding=\"");
    	    buffer.append(node.getAttrValue("cellpadding"));
    	    buffer.append("\" ");
        }
        if (node.getAttrValue("border") != null)
        {
    	    buffer.append(" border=\"");
    	    buffer.append(node.getAttrValue("border"));
    	    buffer.append("\" ");
        }
        
        // The background image path comes from the convertor; outside preview it is wrapped in a
        // utb.getJSPPath scriptlet so the generated page resolves it at run time.
        if (node.getAttrValue("background") != null)
        {
    	    buffer.append(" background=\"");
        	if(!XMLToHtmlConvertor.isPreview)
        	{
        	    buffer.append("<%=utb.getJSPPath(\"");
            	    buffer.append(convertor.getImageFilePath(node.getAttrValue("background")));
                buffer.append("\")%>\" ");
        	}
        	else
        	{
                buffer.append(convertor.getImageFilePath(node.getAttrValue("background")));
        	    buffer.append("\" ");        		
        	}
    	    buffer.append(" ");
        }
    }
        
	/**
	 * 
	 * 得到Action.
	 * @param node
	 * @param buffer
	 */
	private void getTableColumnAction(XMLNode node, StringBuffer buffer) {
		// Builds the link for a selfAction column. "serverOperation" links to the servlet with the
		// operation name, session id, client-op id and page id -1; "JSPFile" links to a JSP path.
		// Both append formDataName=<row value of dataName> and show the row value as the link
		// text. Any other actionType writes nothing.
		String actionType = node.getAttrValue("actionType");
		String classStr = node.getAttrValue("CSSClass");
		
		if("serverOperation".equals(actionType)) 
		{
			String servlet = "<%=utb.getRequestServletPath()%>";
			
			String sessIdStr = "&dse_sessionId=<%=utb.getSessionId()%>&htmlCltOp="
	            + convertor.getClientOpId();
			
			String href = servlet
			   + "?dse_operationName="
			   + node.getAttrValue("srvOpName")
			   + sessIdStr
			   + "&dse_pageId=-1";
			
			String target = node.getAttrValue("target");
			buffer.append("<a ");
			// Without an explicit target, and when IDE layout is on and this page is the layout
			// content, the link becomes href=# with an onClick that asks updateDivContent to load
			// the URL into the content div; an explicit target always gives a normal href.
			if(target == null && IDEConstance.useIDELayout &&
					convertor.isMeTheLayoutContent())
			{
				buffer.append("href=# onClick=\"javascript:updateDivContent('");
				buffer.append(href);
				buffer.append("&");
				buffer.append(node.getAttrValue("formDataName"));
				buffer.append("=");
				// The row value is placed into the query string as a scriptlet expression, so it
				// is resolved per row when the JSP runs; it is not URL-encoded here.
				buffer.append("<%=kColl.getValueAt(\"");
				buffer.append(node.getAttrValue("dataName"));
				buffer.append("\")%>");
                buffer.append("',  '");
                buffer.append(IDEConstance.contentDivID);
                buffer.append("', 'text')\"  ");
			}
			else
			{
                buffer.append("href=\"");
                buffer.append(href);
        		buffer.append("&");
        		buffer.append(node.getAttrValue("formDataName"));
        		buffer.append("=");
        		buffer.append("<%=kColl.getValueAt(\"");
        		buffer.append(node.getAttrValue("dataName"));
        		buffer.append("\")%>");
        		buffer.append("\" ");
                if (target != null)
                {
                    buffer.append(" target=\"");
                    buffer.append(target);
                    buffer.append("\" ");
                }
			}
			
            if (classStr != null)
            {
                buffer.append(" class=\"");
                buffer.append(classStr);
                buffer.append("\" ");
            }
			
			addNotation(buffer, 3);
			
			buffer.append(">");
			
			
			buffer.append("<%=kColl.getValueAt(\"");
			buffer.append(node.getAttrValue("dataName"));
			buffer.append("\")%>");
			buffer.append("</a>");
		} else if ("JSPFile".equals(actionType)) 
		{
			// Unlike the server-operation link, the JSP link carries only the session id, not the
			// client-op id or page id.
			String sessIdStr = "?dse_sessionId=<%=utb.getSessionId()%>";

			buffer.append("<a ");
			String target = node.getAttrValue("target");	
			if(target == null && IDEConstance.useIDELayout &&
					convertor.isMeTheLayoutContent())
			{
				buffer.append("href=# onClick=\"javascript:updateDivContent('");
		    	  
		    	  // The JSP path here comes from convertor.getRelativePath, whereas
		    	  // getJspActionDefine resolves it through getJSPFileName and the jsps tree.
		    	  String jspFile = convertor.getRelativePath(node.getAttrValue("jspFileName"));
			      buffer.append("<%=utb.getJSPPath(\"" + jspFile + "\")%>");
			      
			      buffer.append(sessIdStr);
				buffer.append("&");
				buffer.append(node.getAttrValue("formDataName"));
				buffer.append("=");
				buffer.append("<%=kColl.getValueAt(\"");
				buffer.append(node.getAttrValue("dataName"));
				buffer.append("\")%>");
                buffer.append("',  '");
                buffer.append(IDEConstance.contentDivID);
                buffer.append("', 'text')\"  ");
                
                if (classStr != null)
                {
                    buffer.append(" class=\"");
                    buffer.append(classStr);
                    buffer.append("\" ");
                }
                 
	            addNotation(buffer, 3);
                buffer.append(">");
			}
			else
			{
		    	  buffer.append("href=\"");
			      
			      String jspFile = convertor.getRelativePath(node.getAttrValue("jspFileName"));
			      buffer.append("<%=utb.getJSPPath(\"" + jspFile + "\")%>");
			      
			      buffer.append(sessIdStr);
    	          
		    	  buffer.append("&");
		    	  buffer.append(node.getAttrValue("formDataName"));
		    	  buffer.append("=");
		    	  buffer.append("<%=kColl.getValueAt(\"");
		    	  buffer.append(node.getAttrValue("dataName"));
		    	  buffer.append("\")%>");
		    	
		
	            buffer.append("\" ");
	
	            if (classStr != null)
	            {
	                buffer.append(" class=\"");
	                buffer.append(classStr);
	                buffer.append("\" ");
	            }

	            addNotation(buffer, 3);
	
	            buffer.append(">");
	
            
                buffer.append("<%=kColl.getValueAt(\"");
                buffer.append(node.getAttrValue("dataName"));
                buffer.append("\")%>");
	            
			}
			buffer.append("</a>");
		} 
	}
        
	/**
	 * 产生表单的开始部分。
	 */
	private void getFormHeadDefine(XMLNode node, StringBuffer buffer) 
	{	
		// In taglib mode only the opening prefixed form tag is written and left open; the caller
		// writes the closing tag. The layout and cell attributes listed are excluded because they
		// describe the surrounding cell rather than the form.
		if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
		{
            buffer.append("\n<");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(FORM_TAG);
            buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;layout;" +
            		     						       "align;valign;cellspacing;cellpadding;border;CSSClass;"));
            buffer.append(getJSPFileAttrStr(node)); 
            buffer.append(getClientOpStr());
            
            StringBuffer buf = new StringBuffer();
            appendJSDefine(node, buf);
            appendCustomAttrs(buffer, buf.toString());
            
            buffer.append(" isLayoutContent=\"");
            buffer.append(convertor.isMeTheLayoutContent());
            buffer.append("\"");
            
            buffer.append(">\n");
            
            appendPrivateJSDefine(node, buffer);
			return;
		}
		// reqType picks the servlet scriptlet: "session" and "signOff" have their own paths, and
		// anything else, including a missing value, uses the request servlet path.
		String reqType = node.getAttrValue("reqType");
		String servlet;
		if("session".equals(reqType))
			servlet = "<%=utb.getSessionRequestServletPath()%>";
		else if("signOff".equals(reqType))
			servlet = "<%=utb.getSignOfServletPath()%>";
		else
			servlet = "<%=utb.getRequestServletPath()%>";

        buffer.append("<form name=\"");
        buffer.append(node.getAttrValue("name"));
        buffer.append("\"");
		
		// The first assignment is always overwritten; the effective rule is the method attribute
		// when present, otherwise POST.
		String method = "POST";
		method = node.getAttrValue("method");
		if (method == null)
			method = "POST";			
        buffer.append(" method=\"");
        buffer.append(method);
        buffer.append("\" ");
		
		// When this page is loaded into the IDE layout's content div, the form submits through
		// submitTheForm so the response replaces the div instead of the whole page.
		if(IDEConstance.useIDELayout && convertor.isMeTheLayoutContent())
		{
			String contentDivId = IDEConstance.contentDivID;
            buffer.append(" onsubmit=\"javascript:submitTheForm(this, '");
            buffer.append(contentDivId);
            buffer.append("')\" ");
		}
      		
		// A JSPFile form posts directly to the JSP path, so the required fields call has no
		// operation name; otherwise the form posts to the servlet and srvOpName is passed to
		// utb.getRequiredHtmlFields.
		if("JSPFile".equals(node.getAttrValue("actionType")))
		{
			String sessIdStr = "?dse_sessionId=<%=utb.getSessionId()%>";
			
	        buffer.append(" action=\"");
            String jspFile = convertor.getRelativePath(node.getAttrValue("jspFileName"));
            buffer.append("<%=utb.getJSPPath(\"" + jspFile + "\")%>\" ");
	        
            addNotation(buffer, 3);
			
            appendJSDefine(node, buffer);
            
			buffer.append(">\n");
			
			appendPrivateJSDefine(node, buffer);
  		  		
            // Both action kinds write the required fields scriptlet and a hidden htmlCltOp input
            // carrying the convertor's client-op id right after the opening tag.
            buffer.append("<%=utb.getRequiredHtmlFields()%>\n");
            
            buffer.append("<input type=\"hidden\" name=\"htmlCltOp\" value=\"");
            buffer.append(convertor.getClientOpId());
            buffer.append("\">");
		}
		else
		{
	        buffer.append(" action=\"");
			buffer.append(servlet);
	        buffer.append("\" ");
			         
            addNotation(buffer, 3);
			
            appendJSDefine(node, buffer);
            
			buffer.append(">\n");
			
			appendPrivateJSDefine(node, buffer);
			
            buffer.append("<%=utb.getRequiredHtmlFields(\"\",\"");
            buffer.append(node.getAttrValue("srvOpName"));
			buffer.append("\")%>\n");
			
            buffer.append("<input type=\"hidden\" name=\"htmlCltOp\" value=\"");
            buffer.append(convertor.getClientOpId());
            buffer.append("\">\n");
		}
	}
	
	/**
	 * Writes one hidden input per direct HiddenField child; other children are ignored here and
	 * are left to the nested table generation.
	 */
	private void getFormHiddenFieldDefine(XMLNode node, StringBuffer buffer) 
	{
		Vector childs = node.getChilds();
        for (int i = 0; i < childs.size(); i++) {
            XMLNode aNode = (XMLNode)childs.elementAt(i);

            if("HiddenField".equals(aNode.getNodeName())) {
            	// In taglib mode the hidden field becomes a prefixed input tag with type HIDDEN
            	// and all its attributes, and the plain HTML below is skipped for that child.
            	if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
            	{
                    buffer.append("<");
                    buffer.append(IDEConstance.tagPrefix);
                    buffer.append(INPUT_FIELD_TAG);
                    buffer.append(getNodeAttrStr(aNode, "x;y;width;height;fx;fy;fWidth;fHeight;"));
                    
                    buffer.append(" type=\"HIDDEN\"/>\n");
                    continue;
            	}
            	
                buffer.append("\n<INPUT TYPE=\"HIDDEN\" NAME=\"");
                buffer.append(aNode.getAttrValue("dataName"));
                buffer.append("\"");
                

                // A fixed value and a context lookup through valueDataName are both written when
                // both are set, each as its own value attribute.
                if (aNode.getAttrValue("value") != null) {
                    buffer.append(" value =\"");
                    buffer.append(aNode.getAttrValue("value"));
                    buffer.append("\"");
                } 
                
                if (aNode.getAttrValue("valueDataName") != null){
                    buffer.append(" value =\"");
                    buffer.append("<%=utb.getContext().getValueAt(\"");
                    buffer.append(aNode.getAttrValue("valueDataName"));
                    buffer.append("\")%>");
                    buffer.append("\"");
                }

	            buffer.append("/>\n");
            }
		}
	}
	
	/**
	 * Nested content is produced by a new HtmlTableMaker sharing this convertor; layout is -1
	 * unless the node's layout attribute is exactly "0".
	 */
	private void getBlockDefine(StringBuffer buffer) 
	{
		HtmlTableMaker maker = new HtmlTableMaker(convertor);
		int layout = -1;//缺省为自动排列
        if("0".equals(node.getAttrValue("layout")))
            layout = 0;
		maker.getHtmlTable(buffer, node, layout);
	}
	
	/**
	 * 
	 * 产生表单定义，并递归产生其中的子控件及隐藏域。
	 */
	private void getFormDefine(StringBuffer buffer) 
	{
		// The order is needed for valid output: the form head opens the form, the nested table
		// follows, hidden fields are written inside the form, and the closing tag matches the mode
		// chosen by getFormHeadDefine.
		getFormHeadDefine(node, buffer);
		
		HtmlTableMaker maker = new HtmlTableMaker(convertor);
		int layout = -1;//缺省为自动排列
        if("0".equals(node.getAttrValue("layout")))
            layout = 0;
		maker.getHtmlTable(buffer, node, layout);
		
		getFormHiddenFieldDefine(node, buffer);
		
		if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
		{
            buffer.append("\n</");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(FORM_TAG);
            buffer.append(">");
		}
		else
            buffer.append("\n</form>");
	}

	
	/**
	 * 追加内容加入注释内容。
	 * @param buffer
	 */
	private void addAppendNotation(StringBuffer buffer)
	{
	    // Attached notations are written first, then this node's own notation children whose
	    // notateType is the string "2"; each value is surrounded by newlines.
	    for(int i=0; i<appendedNotation.size(); i++)
	    {
	        XMLNode aNode = (XMLNode)appendedNotation.elementAt(i);
            buffer.append("\n");
            buffer.append(aNode.getAttrValue("nodeValue"));
            buffer.append("\n");
	    }
	    
        Vector childs = node.getChilds();
        for (int i=0; i<childs.size(); i++)
        {
            XMLNode aNode = (XMLNode) childs.elementAt(i);
       
            if ("notation".equals(aNode.getNodeName())) {
                String notationType;
                notationType = aNode.getAttrValue("notateType");
                if (("2".equals(notationType))) {
                    buffer.append("\n");
                    buffer.append(aNode.getAttrValue("nodeValue"));
                    buffer.append("\n");
                }
            }
        }
	}
	/**
	 * Shorthand that always reads notations from this cell's own node, even when the caller is
	 * working on another node.
	 */
	private void addNotation(StringBuffer buffer, int notateType)
	{
	    addNotation(node, buffer, notateType);
	}
	/**
	 * Writes, in child order, the nodeValue of every direct "notation" child whose notateType
	 * equals notateType. Call sites use 3 inside an opening tag, 0 after it, 1 inside an input
	 * before it closes, and 2 after the content.
	 */
	private void addNotation(XMLNode node, StringBuffer buffer, int notateType)
	{
		Vector childs = node.getChilds();
		for(int i=0; i<childs.size(); i++)
		{
			XMLNode aNode = (XMLNode)childs.elementAt(i); 
			if("notation".equals(aNode.getNodeName()))
			{
				String notateTypeStr = aNode.getAttrValue("notateType");
				// notateType is parsed on every notation child, not only on matching ones, so a
				// notation whose notateType is missing or non-numeric throws NumberFormatException
				// and stops the whole rendering.
				int type = Integer.parseInt(notateTypeStr);
				if(type == notateType)
				{
					buffer.append("\n");
					buffer.append(aNode.getAttrValue("nodeValue"));
					buffer.append("\n");
				}
			}
		}
	}
	
	/**
	 * Opens a td with the cell width and any span, align and valign attributes, but without the
	 * closing bracket, so callers can add a class and notations first.
	 */
	private void addTD(StringBuffer buffer)
	{
		buffer.append("<td width=\"");
		buffer.append(width);
        buffer.append("\" ");
		String classStr = node.getAttrValue("CSSClass");
		// rowspan and colspan count the extra cells merged, so one more is written: rowspan 1
		// gives rowspan="2", and 0 writes no attribute.
		if(rowspan != 0)
		{
			buffer.append(" rowspan=\"");
			buffer.append(rowspan+1);
			buffer.append("\" ");
		}
		if(colspan != 0)
		{
			buffer.append(" colspan=\"");
			buffer.append(colspan+1);
			buffer.append("\" ");
		}
		
		if(node.getAttrValue("align") != null)
		{
			buffer.append(" align=\"");
			buffer.append(node.getAttrValue("align"));
			buffer.append("\" ");
		}
		if(node.getAttrValue("valign") != null)
		{
			buffer.append(" valign=\"");
			buffer.append(node.getAttrValue("valign"));
			buffer.append("\" ");
		}
	}
	
	/**
	 * 在<jsP/>中产生补充的函数定义。
	 * 
	 * @param node
	 * @param buffer
	 */
	private void appendPrivateJSDefine(XMLNode node, StringBuffer buffer)
	{
	    // Function definitions are not written inline; the funcDef text under the node's script
	    // child is handed to the convertor, which collects it for the page.
	    XMLNode scriptNode = node.getChild("script");
	    if(scriptNode == null)
	        return;
	    
        XMLNode jsFunNode = scriptNode.getChild("funcDef");
        if(jsFunNode != null && jsFunNode.getAttrValue("nodeValue") != null)
            this.convertor.addScriptFunction(jsFunNode.getNodeValue());
	}
	
	/**
	 * src is placed inside a double-quoted attribute, so each double quote becomes &quot;:
	 * alert("x") is written as alert(&quot;x&quot;).
	 */
	private void appendCustomAttrs(StringBuffer buffer, String src)
	{
        buffer.append(" customAttr=\"");
        src = src.replaceAll("\"", "&quot;");
        buffer.append(src);
        buffer.append("\" ");
	}
	
	/**
	 * The raw scriptDef text, usually event handler attributes, is appended directly inside the
	 * tag being written, so it must already be valid attribute text.
	 */
	private void appendJSDefine(XMLNode node, StringBuffer buffer)
	{
	    XMLNode scriptNode = node.getChild("script");
	    if(scriptNode == null)
	        return;
	    
        XMLNode scriptDefNode = scriptNode.getChild("scriptDef");
        if(scriptDefNode != null && scriptDefNode.getAttrValue("nodeValue") != null)
            buffer.append(scriptDefNode.getAttrValue("nodeValue"));
	}

    /**
     * Splits on any line break readLine recognises (\n, \r or \r\n) and ends every line with a br
     * tag: "a\nb" becomes "a<br>\nb<br>\n". A null source writes nothing.
     */
    private void appendParagraphs(StringBuffer buffer, String src) {
        if (src == null)
            return;

        String aline;
        try {
            StringReader sr = new StringReader(src);
            BufferedReader br = new BufferedReader(sr);
            while ((aline = br.readLine()) != null) {
                buffer.append(aline);
                buffer.append("<br>\n");
            }
                
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The node's own htmlCltOp attribute wins when it is non-empty; otherwise the convertor's
     * client-op id is used. The result starts with a space so it can follow other attributes
     * directly.
     */
    private String getClientOpStr()
    {
        String cltOp = node.getAttrValue("htmlCltOp");
        if(cltOp == null || cltOp.length() == 0)
            cltOp = convertor.getClientOpId();
            
        return new StringBuffer(" htmlCltOp=\"")
                    .append(cltOp)
                    .append("\" ")
                    .toString();
    }
    
    /**
     * 得到jspFileName属性字符串，当前结点没有对应的JSP文件时只返回空格。
     * 
     * @param node
     * @return
     */
    private String getJSPFileAttrStr(XMLNode node)
    {
        // The argument is not read; the file name always comes from this cell's node through
        // getJSPFileName. With no resolvable file, a single space is returned.
        StringBuffer attrBuf = new StringBuffer(" ");

        String jspFileName = this.getJSPFileName();
        if(jspFileName != null)
        {
            attrBuf.append("jspFileName");
            attrBuf.append("=\"");
            attrBuf.append(jspFileName);
            attrBuf.append("\" ");
        }

        return attrBuf.toString();
    }
    
    /**
     * 从结点获得一个Attribute字符串。
     * 对于标签库文件而言，要把过类似的标签翻译成JSP标签文件，需要得到此字符串，
     * 不在此字符串以内的属性都需要单独处理，属于HTML控件的属性。
     * 
     * @param node
     * @param exclude 除了此中字符串之外的属性都进行处理。
     * @return
     */
    private String getNodeAttrStr(XMLNode node, String exclude)
    {
        // Builds name="value" pairs for every attribute with a value, skipping excluded names. The
        // result begins with a space so it can follow the tag name directly, and since it walks a
        // Hashtable's keys, attribute order in the output is not fixed.
        StringBuffer attrBuf = new StringBuffer(" ");

        Hashtable attrs = node.getAttrs();
        Enumeration attrList = attrs.keys();
        
        while(attrList.hasMoreElements())
        {
         	String attrName = (String)attrList.nextElement();
         	String value = node.getAttrValue(attrName);

         	if(value == null || value == "")
         	    continue;
         	
        	if(exclude == null)
        	{
                attrBuf.append(attrName);
                attrBuf.append("=\"");
                attrBuf.append(value);
                attrBuf.append("\" ");       	    
        	}
        	else
        	{
	        	// Exclusion is an indexOf test on the whole semicolon list, so a name counts as
	        	// excluded whenever it occurs anywhere in that string, not only as a complete
	        	// entry.
	        	if(exclude.indexOf(attrName) == -1)
	        	{
	                attrBuf.append(attrName);
	                attrBuf.append("=\"");
	                attrBuf.append(value);
	                attrBuf.append("\" ");
	        	}
        	}
        }

        return attrBuf.toString();
    }
    
    /**
     * In taglib mode a prefixed label tag carries the attributes; otherwise only the text
     * attribute is written, without escaping, and nothing at all when it is absent.
     */
    private void getLabelDefine(XMLNode node, StringBuffer buffer)
    {
        if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
        {
            buffer.append("<");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(LABEL_TAG);
            buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;"));
            buffer.append("/>");
            return;
        }
        
        if(node.getAttrValue("text") != null)
            buffer.append(node.getAttrValue("text"));
    }
    
	private void getTextAreaDefine(XMLNode node, StringBuffer buffer, int nodeType)
	{
//        <textarea NAME="facilityDesc" cols ="12" rows ="12">
//
//        </textarea>
        if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
	    {
            buffer.append("<");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(TEXT_AREA_TAG);
            buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;"));
            
                StringBuffer buf = new StringBuffer();
                appendJSDefine(node, buf);
                appendCustomAttrs(buffer, buf.toString());
            
            buffer.append(">");
            
            // The node's value becomes the body of the text area tag in taglib mode, and the tag
            // is closed explicitly because it has a body.
            if(node.getNodeValue() != null)
                buffer.append(node.getNodeValue());
            
            buffer.append("</");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(TEXT_AREA_TAG);
            buffer.append(">\n");
            
	        appendPrivateJSDefine(node, buffer);
	        return;
	    }

        buffer.append("<textarea NAME=\"");
            
	    // The field name is dataName when set and non-empty, otherwise the node's name; the input
	    // and select generators use the same fallback.
	    String name = node.getAttrValue("dataName");
	    if(name == null || name.length() == 0)
	        name = node.getAttrValue("name");
        
	    buffer.append(name);
        buffer.append("\"");
		if (node.getAttrValue("cols") != null)
		{
            buffer.append(" cols =\"");
            buffer.append(node.getAttrValue("cols"));
            buffer.append("\"");
		}
		if (node.getAttrValue("rows") != null)
		{
            buffer.append(" rows =\"");
            buffer.append(node.getAttrValue("rows"));
            buffer.append("\"");
		}
		
		addNotation(buffer, 3);
		
		appendJSDefine(node, buffer);
		
		buffer.append(">");
		buffer.append(node.getNodeValue());
        buffer.append("</textarea>\n");
		
		appendPrivateJSDefine(node, buffer);
	}
	/**
	 * The width is parsed before branching because both branches turn it into a character size.
	 */
	private void getInputFieldDefine(XMLNode node, StringBuffer buffer, int nodeType)
	{
		int nodeWidth = 0;
		try { 
		    nodeWidth = Integer.parseInt(node.getAttrValue("width"));
		}
		catch(Exception e) {}
		
        if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
        {
            buffer.append("<");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(INPUT_FIELD_TAG);
            buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;"));
            
            StringBuffer buf = new StringBuffer();
            appendJSDefine(node, buf);
            appendCustomAttrs(buffer, buf.toString());
            
            buffer.append(" size=\"");
            // size is the pixel width divided by 8 with integer division: "120" gives 15, "125"
            // also gives 15, and a missing or non-numeric width gives 0.
            buffer.append(nodeWidth / FONTXPOINT);
            buffer.append("\"/>\n");

            appendPrivateJSDefine(node, buffer);
            return;
        }
        
		// Any code other than NODE_TEXT_FIELD is written as a PASSWORD input, which matches the
		// only other caller path.
		if (nodeType == NODE_TEXT_FIELD)
		{
            buffer.append("<INPUT TYPE=\"TEXT\" NAME=\"");
		}
		else
		{
            buffer.append("<INPUT TYPE=\"PASSWORD\" NAME=\"");
		}
		
		String name = node.getAttrValue("dataName");
	    if(name == null || name.length() == 0)
	        name = node.getAttrValue("name");
	    
        buffer.append(name);
        buffer.append("\" size =\"");
	    buffer.append(nodeWidth / FONTXPOINT);
        buffer.append("\"");
		
		addNotation(buffer, 3);

		appendJSDefine(node, buffer);
		
		buffer.append("/>");
        
        appendPrivateJSDefine(node, buffer);
	}
	/**
	 * Image inputs have no taglib form; only preview decides whether the image path is wrapped in
	 * a utb.getJSPPath scriptlet.
	 */
	private void getImageInputDefine(XMLNode node, StringBuffer buffer)
	{
//        <INPUT TYPE="IMAGE" SRC="<%=utb.getJSPPath("send.gif")%>" /> 
        buffer.append("<INPUT TYPE=\"IMAGE\" SRC=\"");
        if(!XMLToHtmlConvertor.isPreview)
        {
            buffer.append("<%=utb.getJSPPath(\"");
    	    buffer.append(getImageStr(node.getAttrValue("imageFile")));
        buffer.append("\")%>\" ");
        }
        else
        {
            buffer.append(getImageStr(node.getAttrValue("imageFile")));
    	    buffer.append("\" ");        	
        }
		addNotation(buffer, 3);
		buffer.append("/>");
	}
    
	private void getButtonDefine(XMLNode node, StringBuffer buffer)
    {
//        <INPUT TYPE="SUBMIT" VALUE="Send" />
//        <INPUT TYPE="RESET" VALUE="Reset" />
//        <INPUT TYPE="BUTTON" VALUE="Button1" />
        int nodeWidth = 0;
        try {
            nodeWidth = Integer.parseInt(node.getAttrValue("width"));
        }
        catch(Exception e) {}
        
        // buttonType "submit" or "reset" map to those input types; any other value or none gives a
        // plain BUTTON.
        String type = "BUTTON";
        if("submit".equals(node.getAttrValue("buttonType")))
            type = "SUBMIT";
        else if("reset".equals(node.getAttrValue("buttonType")))
            type = "RESET";
        
        String text = node.getAttrValue("text");
        
        buffer.append("<INPUT TYPE=\"");
        buffer.append(type);
        buffer.append("\" WIDTH=\"");
        // WIDTH carries the raw pixel value, unlike text fields, which convert width into a
        // character size.
        buffer.append(nodeWidth);
        buffer.append("\" ");
            
        addNotation(buffer, 3);
        
        if (text != null) 
        {
            // In taglib mode the caption is given as a nested prefixed label tag inside the value
            // attribute, so the tag library supplies the text.
            if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
            {
                buffer.append(" value = \"");
                buffer.append("<");
                buffer.append(IDEConstance.tagPrefix);
                buffer.append(LABEL_TAG);
                buffer.append(" text=\"");
                buffer.append(text);
                buffer.append("\"");
                buffer.append("/>\"/>");
            }
            else
            {
                buffer.append(" value = \"");
                buffer.append(text);
                buffer.append("\"/>");
            }
        }
        else
        {
            buffer.append("/>");
        }
    }
    
    /**
     * 产生调用服务器操作的链接。
     */
    private void getSrvOpActionDefine(XMLNode node, StringBuffer buffer)
    {
        // A server-operation link: in taglib mode a prefixed tag with the node's attributes,
        // jspFileName, client-op id and whether this page is the layout content.
        if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
        {
            buffer.append("<");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(URI_SRVOP_TAG);
            buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;"));
            buffer.append(getJSPFileAttrStr(node)); 
            buffer.append(getClientOpStr()); 
            
            buffer.append(" isLayoutContent=\"");
            buffer.append(convertor.isMeTheLayoutContent());
            buffer.append("\"");
            
            buffer.append("/>");
            return;
        }
        
        // Same reqType-to-servlet mapping as getFormHeadDefine.
        String reqType = node.getAttrValue("reqType");
        String servlet;
        if("session".equals(reqType))
            servlet = "<%=utb.getSessionRequestServletPath()%>";
        else if("signOff".equals(reqType))
            servlet = "<%=utb.getSignOfServletPath()%>";
        else
            servlet = "<%=utb.getRequestServletPath()%>";
        
        // The link always carries the session id, the convertor's client-op id and page id -1
        // after the operation name.
        String sessIdStr = 
            "&dse_sessionId=<%=utb.getSessionId()%>&htmlCltOp=" +
            convertor.getClientOpId();
        
        String href = servlet
                	   + "?dse_operationName="
                	   + node.getAttrValue("srvOpName")
                	   + sessIdStr
                	   + "&dse_pageId=-1";
        String target = node.getAttrValue("target");
        buffer.append("<a ");
        // Same rule as in table column actions: with no target, IDE layout on and this page as
        // layout content, the link loads into the content div through updateDivContent instead of
        // navigating.
        if(target == null && IDEConstance.useIDELayout &&
        		convertor.isMeTheLayoutContent())
        {
    			buffer.append("href=# onClick=\"javascript:updateDivContent('");
    			buffer.append(href);
                buffer.append("',  '");
                buffer.append(IDEConstance.contentDivID);
                buffer.append("', 'text')\"  ");
        }
        else
        {
    			buffer.append("href=\"");
    			buffer.append(href);
            buffer.append("\" ");
            if (target != null)
            {
                buffer.append(" target=\"");
                buffer.append(target);
                buffer.append("\" ");
            }
        }
        
        addNotation(buffer, 3);
        
        buffer.append(">");
        
        // An imageFile replaces the link text; otherwise the label attribute is shown.
        if(node.getAttrValue("imageFile") != null) {
          buffer.append("<IMG SRC=\"");
          if(!XMLToHtmlConvertor.isPreview)
          {
              buffer.append("<%=utb.getJSPPath(\"");
              buffer.append(getImageStr(node.getAttrValue("imageFile")));
              buffer.append("\")%>\"/>");
          }
          else
          {
              buffer.append(getImageStr(node.getAttrValue("imageFile")));
              buffer.append("\"/>");
          }
        }
        else {
            buffer.append(node.getAttrValue("label"));
        }
        
        buffer.append("</a>");
    }
    
    /**
     * 产生指向JSP文件的链接。
     */
    private void getJspActionDefine(XMLNode node, StringBuffer buffer)
    {
        // A link to a JSP page; in taglib mode a prefixed tag with the node's attributes,
        // jspFileName, client-op id and layout flag.
        if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
        {
            buffer.append("<");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(URI_JSP_TAG);
            buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;"));
            buffer.append(getJSPFileAttrStr(node));
            buffer.append(getClientOpStr());
            
            buffer.append(" isLayoutContent=\"");
                buffer.append(convertor.isMeTheLayoutContent());
            buffer.append("\"");
            
            buffer.append("/>");
            return;
        }
        
        String sessIdStr = "?dse_sessionId=<%=utb.getSessionId()%>";
        buffer.append("<a ");
        String target = node.getAttrValue("target");	
		if(target == null && IDEConstance.useIDELayout &&
				convertor.isMeTheLayoutContent())
		{
	          buffer.append("href=# onClick=\"javascript:updateDivContent('");
	        
		      // getJSPFileName may return null, which is then written as the text "null" inside
		      // the getJSPPath call.
		      String jspFile  = getJSPFileName();
		      buffer.append("<%=utb.getJSPPath(\"" + jspFile + "\")%>");
		      
	          buffer.append(sessIdStr);
              buffer.append("',  '");
              buffer.append(IDEConstance.contentDivID);
              buffer.append("', 'text')\"  ");
		}
		else
		{
			buffer.append("href=\"");
	    	String jspFile  = getJSPFileName();
	    	buffer.append("<%=utb.getJSPPath(\"" + jspFile + "\")%>");
	        buffer.append(sessIdStr);
	        buffer.append("\" ");  
		}
        // target can only be non-null in the plain href branch, because the updateDivContent
        // branch requires a null target.
        if (target != null)
        {
            buffer.append(" target=\"");
            buffer.append(node.getAttrValue("target"));
            buffer.append("\" ");
        }
        
        addNotation(buffer, 3);
        
        buffer.append(">");
        
        if(node.getAttrValue("imageFile") != null) {
        	  buffer.append("<IMG SRC=\"");
		      if(!XMLToHtmlConvertor.isPreview)
		      {
		          buffer.append("<%=utb.getJSPPath(\"");
		          buffer.append(getImageStr(node.getAttrValue("imageFile")));
		          buffer.append("\")%>\"/>");
		      }
		      else
		      {
		          buffer.append(getImageStr(node.getAttrValue("imageFile")));
		          buffer.append("\"/>");
		      }
          }
          else {
              buffer.append(node.getAttrValue("label"));
          }
        buffer.append("</a>");
    }
    
    /**
     * Resolves this node's jspFileName against the nearest ancestor named "jsps". A matching
     * refJsp entry already holds its own path and is returned unchanged; any other match is
     * prefixed with the classify path of the jsps node's parent. A missing attribute or no
     * matching child gives null.
     */
    private String getJSPFileName()
    {
         //通过jspFileName从jsps结点下查找有jspFile/refJsp的结点名为jspFileName的结点，如果找到，
        //对于jspFile，要加相对路径，refJsp的相对路径已经在jspFileName中存在了。
        String fileName = node.getAttrValue("jspFileName");
        if(fileName == null)
            return null;
        
        XMLNode jspsNode = node;
        // The search starts at the parent, so the node itself is never taken as the jsps node, and
        // it ends at the nearest ancestor named "jsps" or at null when there is none.
        do
        {
            jspsNode = jspsNode.getParent();
        }while(jspsNode != null && !"jsps".equals(jspsNode.getNodeName()));
        
        XMLNode jspNode = jspsNode.findChildNodeNamed(fileName);
        if(jspNode == null) return null;
        
        if("refJsp".equals(jspNode.getNodeName()))
        {
            return fileName;
        }
        else
        {
            // Example: classify "acct" and file "query.jsp" give "acct/query.jsp"; an empty or
            // missing classify returns the bare file name.
            XMLNode trxNode = jspsNode.getParent();
            String path = trxNode.getAttrValue("classify");
            if(path == null || path.length() == 0)
                return fileName;
            else
                return new StringBuffer(
                       		path).append("/")
                       		.append(fileName).toString();
        }
    }

    /**
     * A plain link to the node's href, written as is; a missing href becomes href="null". An image
     * or the label attribute is shown as the link content, as in the action links.
     */
    private void getURLDefine(XMLNode node, StringBuffer buffer)
    {
    	if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
        {
            buffer.append("<");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(URL_TAG);
            buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;"));
            buffer.append("/>");
            return;
        }
    	
        buffer.append("<a href=\"");
        	String href = node.getAttrValue("href");
        	buffer.append(href);
        buffer.append("\" ");
        if (node.getAttrValue("target") != null)
        {
            buffer.append(" target=\"");
            buffer.append(node.getAttrValue("target"));
            buffer.append("\" ");
        }
        addNotation(buffer, 3);
        
        buffer.append(">");
        
        if(node.getAttrValue("imageFile") != null) {
        	  buffer.append("<IMG SRC=\"");
		      if(!XMLToHtmlConvertor.isPreview)
		      {
		          buffer.append("<%=utb.getJSPPath(\"");
		          buffer.append(getImageStr(node.getAttrValue("imageFile")));
		          buffer.append("\")%>\"/>");
		      }
		      else
		      {
		          buffer.append(getImageStr(node.getAttrValue("imageFile")));
		          buffer.append("\"/>");
		      }
          }
          else {
              buffer.append(node.getAttrValue("label"));
          }
        buffer.append("</a>");
    }
    
    /**
     * Check boxes and radio buttons. optionSrc "0" repeats the input for every row of a context
     * collection, "1" writes a single static input, and any other value writes nothing in
     * non-taglib modes.
     */
    private void getSelectDefine(XMLNode node, StringBuffer buffer, int nodeType)
    {
//      <input name="type" value="1" type="radio" />单选/多选框
    	if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
	    {
	        buffer.append("<");
	        buffer.append(IDEConstance.tagPrefix);
	        buffer.append(SELECT_TAG);
	        buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;"));
	        
	        StringBuffer buf = new StringBuffer();
	        appendJSDefine(node, buf);
	        appendCustomAttrs(buffer, buf.toString());
	        
            if(nodeType == NODE_CHECK_BOX)
            	buffer.append(" type=\"checkbox\"");
            else
            	buffer.append(" type=\"radio\"");
                
	        buffer.append("/>\n");

	        appendPrivateJSDefine(node, buffer);
	        
	        return;
	    }
  
        String optionSrc = node.getAttrValue("optionSrc");
        // The value comes from the row's valueName field and the visible text from descName, which
        // falls back to valueName when missing.
        if("0".equals(optionSrc))
        {
            buffer.append("<% IndexedCollection ");
            String iCollName = convertor.getICollName();
            buffer.append(iCollName);
            buffer.append(" = (IndexedCollection)utb.getContext().getElementAt(\"");
            buffer.append(node.getAttrValue("iCollName"));
            buffer.append("\");\n");
            buffer.append("for(int i=0; i<");
                buffer.append(iCollName);
                buffer.append(".size(); i++){\n KeyedCollection kColl = (KeyedCollection)");
                buffer.append(iCollName);
                buffer.append(".getElementAt(i); %>\n");
            
            String dataName = node.getAttrValue("valueName");
            String descName = node.getAttrValue("descName");
            if(descName == null)
            	descName = dataName;
            
            buffer.append("<input name=\"");
            buffer.append(node.getAttrValue("dataName"));
            // Only check boxes get the loop index appended to the name, so dataName "chk" yields
            // chk0, chk1 and so on; radio buttons share one name, so only one in the group can be
            // chosen.
            if(nodeType == NODE_CHECK_BOX)
            	buffer.append("<%=String.valueOf(i)%>");
            buffer.append("\" value=\""); 
            buffer.append("<%=kColl.getValueAt(\"" + dataName + "\")%> \"");
            if(nodeType == NODE_CHECK_BOX)
            	buffer.append(" type=\"checkbox\"");
            else
            	buffer.append(" type=\"radio\"");
            buffer.append(">");
            buffer.append("<%=kColl.getValueAt(\"" + descName + "\")%>");
            buffer.append("<%}%>");
        }
        else if("1".equals(optionSrc))
        {
            // A single static input using the node's value and label attributes directly.
            buffer.append("<input name=\"");
            buffer.append(node.getAttrValue("dataName"));
            buffer.append("\" value=\"");
            buffer.append(node.getAttrValue("value"));
            if(nodeType == NODE_CHECK_BOX)
            	buffer.append("\" type=\"checkbox\" ");
            else
            	buffer.append("\" type=\"radio\" ");
            buffer.append(">");
            buffer.append(node.getAttrValue("label"));
        }
    }
    /**
     * Combo boxes. Page-load calls that fill the list from a JSP, or that link it to a dependent
     * combo box, are registered with the convertor before any mode check, so they are added in
     * taglib, JSP and preview output alike.
     */
    private void getComboboxDefine(XMLNode node, StringBuffer buffer)
    {
        // 需要从指定JSP取得选项时，在页面加载脚本中加入取数调用
        String srcURL = node.getAttrValue("srcURL");
        if(srcURL != null)
        {
            StringBuffer buf = new StringBuffer();
            buf.append("\tgetComboBoxSrc('");
        	buf.append("<");
            buf.append(IDEConstance.tagPrefix);
            buf.append(JSP_URL_TAG);
            buf.append(" jspFileName=\"");
            buf.append(srcURL);
            buf.append("\"/>");
        	buf.append("', '");
        	// The form name comes from the parent node's name attribute, so a combo box is
        	// expected to sit directly under its form node.
        	buf.append(node.getParent().getAttrValue("name"));
        	buf.append("', '");
        	String selName = node.getAttrValue("dataName");
        	if(selName == null)
        	    selName = node.getAttrValue("name");
        	buf.append(selName);
        	buf.append("');\n ");
        	
        	convertor.addLoadMeScript(buf.toString());
        }
        
        // 有联动的下拉框时，在页面加载脚本中加入联动更新调用
        if(node.getAttrValue("dstURL") != null &&
                node.getAttrValue("dstComboBox") != null)
        {
            // When both dstURL and dstComboBox are set, an updateComboBox call is registered so
            // that the dependent box is refreshed; setting only one of them registers nothing.
            StringBuffer buf = new StringBuffer();
            buf.append("\tupdateComboBox('");
            buf.append("<");
            buf.append(IDEConstance.tagPrefix);
            buf.append(JSP_URL_TAG);
            buf.append(" jspFileName=\"");
            buf.append(node.getAttrValue("dstURL"));
            buf.append("\"/>");
            buf.append("', '");
            buf.append(node.getParent().getAttrValue("name"));
            buf.append("', '");
            buf.append(node.getAttrValue("dstComboBox"));
            buf.append("', '");
        	String selName = node.getAttrValue("dataName");
        	if(selName == null)
        	    selName = node.getAttrValue("name");
            buf.append(selName);
            buf.append("');\n");
            
            convertor.addLoadMeScript(buf.toString());
        }
        
        // In taglib mode the select becomes a prefixed tag with formName taken from the parent
        // node, and the option generation below is skipped.
        if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
	    {
            buffer.append("<");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(COMBO_TAG);
            buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;"));
            
                StringBuffer buf = new StringBuffer();
                appendJSDefine(node, buf);
                appendCustomAttrs(buffer, buf.toString());
                
                buffer.append(" formName=\"");
                buffer.append(node.getParent().getAttrValue("name"));
                buffer.append("\"");
                
            buffer.append("/>\n");
            
            appendPrivateJSDefine(node, buffer);
            return;
	    }
        
        buffer.append("<SELECT name=\"");
        String name = node.getAttrValue("dataName");
	    if(name == null || name.length() == 0)
	        name = node.getAttrValue("name");
	    
        buffer.append(name);
        buffer.append("\" ");
        addNotation(buffer, 3);
        
        appendJSDefine(node, buffer);
        
        buffer.append(">\n");
        
        appendPrivateJSDefine(node, buffer);
  
        String optionSrc = node.getAttrValue("optionSrc");
        // optionSrc "0" writes one option per row of the named context collection, with the same
        // valueName and descName fallback as the check box and radio generator.
        if("0".equals(optionSrc))
        {
            buffer.append("<% IndexedCollection ");
            String iCollName = convertor.getICollName();
            buffer.append(iCollName);
            buffer.append(" = (IndexedCollection)utb.getContext().getElementAt(\"");
            buffer.append(node.getAttrValue("iCollName"));
            buffer.append("\");\n");
            buffer.append("for(int i=0; i<");
            buffer.append(iCollName);
            buffer.append(".size(); i++){\n KeyedCollection kColl = (KeyedCollection)");
            buffer.append(iCollName);
            buffer.append(".getElementAt(i); %>\n");
            
            String dataName = node.getAttrValue("valueName");
            String descName = node.getAttrValue("descName");
            if(descName == null)
            	descName = dataName;
            buffer.append("<option value=\""); 
            buffer.append("<%=kColl.getValueAt(\"" + dataName + "\")%> \">");
            buffer.append("<%=kColl.getValueAt(\"" + descName + "\")%></option>");
            buffer.append("<%}%>");
        }
        else if("1".equals(optionSrc))
        {
            String itemStr = node.getAttrValue("itemStr");
            if(itemStr != null)
            {
	            // itemStr is a semicolon-separated list; StringTokenizer skips empty entries, so
	            // "a;;b" gives two options.
	            StringTokenizer token = new StringTokenizer(itemStr, ";");
	            while(token.hasMoreElements())
	            {
	                String value = token.nextToken();
	                // The split is at the first '=': "1=Yes" gives value 1 with text Yes, "k=v=w"
	                // gives value k with text v=w, and an entry without '=' uses the same text for
	                // value and label.
	                int idx = value.indexOf('=');
	                if(idx == -1)
	                {
		                buffer.append("<option value=\"");
		                buffer.append(value);
		                buffer.append("\">");
		                buffer.append(value);
	                }
	                else
	                {
		                buffer.append("<option value=\"");
		                buffer.append(value.substring(0, idx));
		                buffer.append("\">");
	            	    buffer.append(value.substring(idx+1));
	                }
	                buffer.append("</option>");
	            }
            }
        }
        buffer.append("</select>");
    }

    /**
     * Output-only fields write a scriptlet expression: with a pattern, utb.getValue receives the
     * data name and the pattern; otherwise the raw context value is written. The taglib form is a
     * prefixed text tag.
     */
    private void getOutFieldDefine(XMLNode node, StringBuffer buffer)
    {
        if(!XMLToHtmlConvertor.isPreview && IDEConstance.buildJspWithTaglib)
	    {
            buffer.append("<");
            buffer.append(IDEConstance.tagPrefix);
            buffer.append(TEXT_TAG);
            buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;"));

            buffer.append("/>");
            return;
	    }
        
        if(node.getAttrValue("pattern") != null)
        {
            buffer.append("<%=utb.getValue(\"");
            buffer.append(node.getAttrValue("dataName"));
            buffer.append("\", \"");
            buffer.append(node.getAttrValue("pattern"));
            buffer.append("\")%>");
        }
        else
        {
            buffer.append("<%=utb.getContext().getValueAt(\"");
            buffer.append(node.getAttrValue("dataName"));
            buffer.append("\")%>");
        }
    }
	/**
	 * Echoes an element of unknown kind as a generic tag with its non-layout attributes, recursing
	 * into every child. Text nodes named "#text" are dropped, so their content never appears.
	 */
	private void getUnDefinedNodeDefine(XMLNode node, StringBuffer buffer)
	{
	    if("#text".equals(node.getNodeName()))
	        return;
	    
	    buffer.append("\n<");
	    buffer.append(node.getNodeName());
	    buffer.append(getNodeAttrStr(node, "x;y;width;height;fx;fy;fWidth;fHeight;jspFileName;"));
	    
	    Vector childs = node.getChilds();
	    // An element without children is self-closed; otherwise its children are written between
	    // the open and close tags in order.
	    if(childs.size() == 0)
	    {
	        buffer.append("/>");
	        return;
	    }
	    
	    buffer.append(">");
	    for(int i=0; i<childs.size(); i++)
	    {
	        XMLNode childNode = (XMLNode)childs.elementAt(i);
	        getUnDefinedNodeDefine(childNode, buffer);
	    }
        buffer.append("\n</");
	    buffer.append(node.getNodeName());
        buffer.append(">\n");
	}
	
    /**
     * 
     * 产生段落中各子结点的内容。
     * 
    **/
	private void getParagraphDefine(StringBuffer buffer)
	{
        // Only Label, Image, srvOpAction, jspAction and OutField children produce output; others
        // are skipped silently. The loop variable named node shadows the field, so node below is
        // the child, while this.node is still the paragraph.
        Vector childs = this.node.getChilds();
        for (int i = 0; childs != null && i < childs.size(); i++) {
            XMLNode node = (XMLNode) childs.elementAt(i);
            
    		String classStr = node.getAttrValue("CSSClass");

    		// Labels and output fields are wrapped in a span only when they have a CSSClass; the
    		// label text is written as is, so a missing text becomes "null".
    		String nodeType = node.getNodeName();
    		if (nodeType.equals("Label")) {
    			if(classStr != null)
    			{
			      	buffer.append("<span class=\"");
			      	buffer.append(classStr);
			      	buffer.append("\"> ");        		
    			}
			    buffer.append(node.getAttrValue("text"));

    			if (classStr != null)
    				buffer.append("</span>");
    		} else if (nodeType.equals("Image")) {
    			addImageNode(node, buffer);
    		} else if (nodeType.equals("srvOpAction")) {
    		    // Paragraph links always use the request servlet path whatever reqType says, and
    		    // always write a plain href without the IDE layout handling.
    		    String servlet = "<%=utb.getRequestServletPath()%>";
    			servlet = "<%=utb.getRequestServletPath()%>";
    			
    			String sessIdStr = "&dse_sessionId=<%=utb.getSessionId()%>&htmlCltOp="
    	            + convertor.getClientOpId();
    			
    			buffer.append("<a href=\"");
    			buffer.append(servlet);
                	buffer.append("?dse_operationName=");
                	buffer.append(node.getAttrValue("srvOpName"));
                	buffer.append(sessIdStr);
                	buffer.append("&dse_pageId=-1");
        		buffer.append("\" ");
    			if(classStr != null)
    			{
    				buffer.append(" class=\"");
    				buffer.append(classStr);
    				buffer.append("\" ");
    			}
                if (node.getAttrValue("target") != null)
                {
                    buffer.append(" target=\"");
                    buffer.append(node.getAttrValue("target"));
                    buffer.append("\" ");
                }
                // The one-argument addNotation reads this.node, so the type 3 notations placed in
                // this link come from the paragraph, not from the child link.
                addNotation(buffer, 3);
                buffer.append(">");
                if(node.getAttrValue("imageFile") != null) {
                    buffer.append("<IMG SRC=\"");
              	    if(!XMLToHtmlConvertor.isPreview)
              	    {
    		          buffer.append("<%=utb.getJSPPath(\"");
                          buffer.append(getImageStr(node.getAttrValue("imageFile")));
    		          buffer.append("\")%>\"/>");
              	    }
              	    else
              	    {
    		          buffer.append(getImageStr(node.getAttrValue("imageFile")));
    		          buffer.append("\"/>");        		
              	    }
                }
                else {
                    buffer.append(node.getAttrValue("label"));
                }
                buffer.append("</a>");
    		} else if (nodeType.equals("jspAction")) {
    		    
    			String sessIdStr = "?dse_sessionId=<%=utb.getSessionId()%>";
    			
            	buffer.append("<a href=\"");
            	// The JSP path comes from convertor.getRelativePath on the child's jspFileName, as
            	// in table column actions, and only the session id is appended.
            	String jspFile = convertor.getRelativePath(node.getAttrValue("jspFileName"));
            	buffer.append("<%=utb.getJSPPath(\"" + jspFile + "\")%>");
                buffer.append(sessIdStr);
                buffer.append("\" ");
    			if(classStr != null)
    			{
    				buffer.append(" class=\"");
    				buffer.append(classStr);
    				buffer.append("\" ");
    			}
                if (node.getAttrValue("target") != null)
                {
                    buffer.append(" target=\"");
                    buffer.append(node.getAttrValue("target"));
                    buffer.append("\" ");
                }
                addNotation(buffer, 3);
                buffer.append(">");
                if(node.getAttrValue("imageFile") != null) {
                    buffer.append("<IMG SRC=\"");
              	    if(!XMLToHtmlConvertor.isPreview)
              	    {
    		          buffer.append("<%=utb.getJSPPath(\"");
                          buffer.append(getImageStr(node.getAttrValue("imageFile")));
    		          buffer.append("\")%>\"/>");
              	    }
              	    else
              	    {
    		          buffer.append(getImageStr(node.getAttrValue("imageFile")));
    		          buffer.append("\"/>");        		
              	    }
                }
                else {
                    buffer.append(node.getAttrValue("label"));
                }
                buffer.append("</a>");
    		} else if (nodeType.equals("OutField")) {
    			if(classStr != null)
    			{
			      	buffer.append("<span class=\"");
			      	buffer.append(classStr);
			      	buffer.append("\"> ");        		
    			}
    			
    			// Same pattern rule as getOutFieldDefine: utb.getValue with the pattern, otherwise
    			// the raw context value.
    			if( node.getAttrValue("pattern") != null)
		        {
    				buffer.append("<%=utb.getValue(\"");
    				buffer.append(node.getAttrValue("dataName"));
    				buffer.append("\", \"");
    				buffer.append(node.getAttrValue("pattern"));
    				buffer.append("\")%>");
		        }
		        else
		        {
        				buffer.append("<%=utb.getContext().getValueAt(\"");
        				buffer.append(node.getAttrValue("dataName"));
        				buffer.append("\")%>");
		        }

    			if (classStr != null)
    				buffer.append("</span>");
        		}
        }
	}
		
    
	/**
	 * Every image path in this class goes through the convertor, so changing how image paths are
	 * resolved affects all of them in one place.
	 */
	private String getImageStr(String imageFile)
	{
		return convertor.getImageFilePath(imageFile);
	}
}
