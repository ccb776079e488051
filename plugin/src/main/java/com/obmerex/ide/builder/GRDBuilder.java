/*
 * Turns a GRD XML page description into a JSP file whose HTML tree is built from XMLNode objects.
 * buildGRDModel loads the source into srcNode. getDesktopNode then creates the html/head/body/doc
 * skeleton, and the head, content and foot steps append divs, panels, grids and menubars under
 * docNode. While they do so, buildDivNode and buildMenuBarNode record source nodes in divs,
 * workbenchs and menubars, and getMenuNode later reads these to write the head block and the
 * loadContent() script. The fields hold one file's state and are never reset, so a second
 * buildGRDModel call on the same instance would add to the existing tree.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

/**
 * Builder for GRD model
 */
public class GRDBuilder extends AbstractBuilder {
	
	//-----------内部处理缓存----------------------------------------
	XMLNode srcNode = null; //源信息节点对象
	/**
	 * Root "html" node of the generated page, created once by getDesktopNode and serialized by
	 * saveXMLFile.
	 */
	XMLNode destNode = null;
	/**
	 * Body node whose onLoad calls loadContent(), the script function written by getMenuNode.
	 */
	XMLNode bodyNode = null;
	/**
	 * Outer div under body; its id comes from the page mode, and head, content and foot blocks are
	 * appended to it in that order.
	 */
	XMLNode docNode = null;
	String hdDivId = "hd";
	String ftDivId = "ft";
	/**
	 * Set by getContentNode to the id="yui-main" wrapper built for the first content unit.
	 */
	XMLNode mainUnit = null;
	/**
	 * Receives the single text node holding meta, title, style and script that getMenuNode
	 * assembles.
	 */
	XMLNode headNode = null;
	
	
	//----------------------特殊属性--------------------------------------------
	String area_content_str = ""; //content area
	String relaDiv_str = ""; //“快捷链接栏”的ID名称
	String helpDiv_str = ""; //“帮助讯息栏”的ID名称
	String advertDiv_str = ""; //“广告声明栏”的ID名称
	String menuData_str = ""; //保存菜单的文件名称
	
	/**
	 * Each non-empty menuN id is looked up in menubars and emitted as script variable menuBarN,
	 * for N from 1 to 5.
	 */
	String menu1_str = ""; //第1个菜单栏的ID名称
	String menu2_str = ""; //第2个菜单栏的ID名称
	String menu3_str = ""; //第3个菜单栏的ID名称
	String menu4_str = ""; //第4个菜单栏的ID名称
	String menu5_str = ""; //第5个菜单栏的ID名称
	
	String headSource_str  = ""; //上方links页面
	String footSource_str = ""; //下方links页面
    
    /**
     * Div source nodes in the order buildDivNode visits them, a parent before its nested divs;
     * each one with both id and source gets a content-load call in loadContent().
     */
    Vector divs = new Vector();  //装载所有的div对象，用来动态装载DIV内容的
    
    /**
     * Workbench source nodes from buildDivNode; only the first one with a non-empty id produces
     * script.
     */
    Vector workbenchs = new Vector(); //保存所有WorkBench对象
    
    /**
     * Menubar source nodes keyed by id, so a later menubar with the same id replaces the earlier
     * one; Hashtable.put throws on a null id, and buildGRDModel catches and reports that.
     */
    Hashtable menubars = new Hashtable(); //保存所有menubar对象;
    
    /**
     * The source "content" child, set by getDesktopNode; getContentNode and isUnitStyle read it,
     * so both depend on that call having run.
     */
    XMLNode contentSrcNode = null;
    	
	

    /**
     * 构造一个新的Builder，一个Builder负责处理一个源代码文件
     */
    public GRDBuilder() {
    	
    }

	/**
	 * Default page mode, replaced in getDesktopNode by the source root's mode attribute; only the
	 * value "doc" triggers the width style block in getMenuNode.
	 */
	String pagemode = "doc3";
	
	/**
	 * Used for the page directive, the meta tag and the byte encoding of the saved file;
	 * getInstance may replace it from project settings.
	 */
	String jspEncoding = "UTF-8";

    /**
     * 根据源代码文件名称将源代码构造为MVC model，结果保留在内部XMLNode对象中。
     */
    public void buildGRDModel( String srcFile )
	{
		// Kept so failures can be reported against this source file.
		this.srcFileName = srcFile;

		try
		{
			this.reportProgress( "Load GRD model file: " + srcFile, 1 );
			srcNode = loadXMLContent(srcFileName); //载入XML文件，源对象的内容放在srcNode对象中
			// A null result ends the method at once, so the closing progress report at the end is
			// not sent.
			if (srcNode == null)
			{
				return; //出错了
			}
			
			
			// The skeleton must exist before the head, content and foot steps attach to docNode.
			// getMenuNode runs last because it reads divs, workbenchs and menubars filled by the
			// earlier steps, and it converts a div that the content step may have built.
			this.getDesktopNode();
			
			//-----------------------从HEAD节点分析脚本属性成员与头部DIV模块------------------
			this.getHeadNode();
			//-----------------------从CONTENT节点分析内容区域------------------
			this.getContentNode(); //处理content信息，包括bd节点和yui-main,yui-b节点
			//-----------------------从FOOT节点分析脚本属性成员与底部DIV模块------------------
			this.getFootNode();
			//----------------------------
			this.getMenuNode();
			//-----------------------------
			
						
			File file = new File( srcFile); 
			
			String fileName = file.getName(); //文件名
			String path = "designFiles" + File.separator + "mvcs" + File.separator + IDEContent.getGroupId(srcFile);
	
		
			// Takes the folder part between the "designFiles\mvcs\<groupId>" segment and the last
			// separator. For example, "...\designFiles\mvcs\g1\sub\a.grd" gives "\sub", so the
			// output is dstPath + "\sub/a.jsp". The separators are those of the system.
			String folderName = srcFile.substring( srcFile.indexOf(path) + path.length(), srcFile.lastIndexOf(File.separator) );
			// Strips the last extension, e.g. "a.grd" becomes "a"; a name without a dot makes
			// substring throw, which the catch below reports.
			fileName = fileName.substring( 0, fileName.lastIndexOf(".") );
			saveXMLFile(this.dstPath + folderName + "/" +
									 fileName + ".jsp", destNode); //生成JSP文件

		}
		catch ( Exception e )
		{
			// Any exception from the steps above ends up here and is reported against the source
			// file, after which the finish progress is still sent.
			e.printStackTrace();
			super.reportProblem( 2,
								 "failed to build the MVC model" + e,
								 this.srcFileName );
		}

		// Reached after success or after a caught failure, but not after the early return on a
		// failed load.
		this.reportProgress( Messages.getString( "MCITransactionBuilder.Build_finished._4" ),
							 10 );
	}

	
	/**************************************************************************
	 * 创建一个Grid定义
	 * @param targetParentNode
	 * @param gridDefineNode
	 */
	public void buildGridNode(XMLNode targetParentNode, XMLNode gridDefineNode)
	{
		// A null target is skipped silently, so nothing is built for this grid.
		if (targetParentNode == null )
		{
			return;
		}		
		int mode = 0;
		try
		{
			// A missing or non-numeric mode makes the parse throw, and the fallback is 0, which
			// getLayoutMode maps to "yui-g".
			mode = new Integer(gridDefineNode.getAttrValue("mode")).intValue();
		}
		catch (Exception e)
		{
			mode = 0;
		}
		
		// E.g. mode "2" gives "yui-gd", used both for the grid div and as the prefix of its unit
		// classes.
		String classStr = getLayoutMode(mode);
				
		XMLNode contentGridNode = new XMLNode( "div" );		
		contentGridNode.setAttrValue("class", classStr);			
		targetParentNode.add( contentGridNode ); //添加DIV

		//创建第一行代码：<div class="yui-g">
		XMLNode unitNode = null; //划分的小单元格
		// The first unit gets the "-ul" suffix and every later one gets "-ur", e.g. mode 1 with
		// three units gives yui-gc-ul, yui-gc-ur, yui-gc-ur; children other than "unit" are
		// ignored.
		boolean first = true; //处理第一个单元
		for (int i = 0; i < gridDefineNode.getChilds().size(); i++)
		{
			XMLNode unitDefineNode = (XMLNode )gridDefineNode.getChilds().elementAt( i );
			if("unit".equals(unitDefineNode.getNodeName() ) )
			{				
				 unitNode = new XMLNode( "div" );
				 if (first)
				 {
					 first = false;
					 unitNode.setAttrValue("class", classStr+"-ul");
				 }
				 else
				 {
					 unitNode.setAttrValue("class", classStr+"-ur");
				 }
				
				// Units can hold further grids, so grids nest through buildUnitNode and
				// buildGridNode.
				buildUnitNode(unitNode, unitDefineNode);
				
				contentGridNode.add( unitNode); 
			}
		}	
	}
	
	/**
	 * Builds each child of a unit by its node name, appending to unitTargetNode in source order;
	 * panel, div, menubar, grid and customContent are handled, and other names add nothing.
	 */
	public void buildUnitNode(XMLNode unitTargetNode, XMLNode unitSrcNode)
	{
		for (int i = 0; i < unitSrcNode.getChilds().size(); i++)
		{
			XMLNode panelDefineNode = (XMLNode )unitSrcNode.getChilds().elementAt( i );
			if("panel".equals(panelDefineNode.getNodeName() ) )
			{				
				buildPanelNode(unitTargetNode, panelDefineNode);
			}
			if("div".equals(panelDefineNode.getNodeName() ) )
			{				
				buildDivNode(unitTargetNode, panelDefineNode);
			}
			if("menubar".equals(panelDefineNode.getNodeName() ) )
			{				
				buildMenuBarNode(unitTargetNode, panelDefineNode);
			}
			if("grid".equals(panelDefineNode.getNodeName() ) )
			{				
				buildGridNode(unitTargetNode, panelDefineNode);
			}
			if("customContent".equals(panelDefineNode.getNodeName() ) )
			{				
				buildCustomNode(unitTargetNode, panelDefineNode);
			}
		}
		
	}
	
	/**
	 * 添加一个定制内容区域
	 * @param unitTargetNode
	 * @param unitSrcNode
	 */
	public void buildCustomNode(XMLNode unitTargetNode, XMLNode unitSrcNode)
	{
		// The raw content attribute becomes a text node; a missing or empty value adds nothing.
		String content = unitSrcNode.getAttrValue("content");
		if (content == null || content.length() == 0)
		{
			return;
		}
		// A trailing newline keeps consecutive custom blocks on separate lines in the output.
		content += "\n";
		XMLNode textNode = new XMLNode("#text");
		textNode.setTextValue(content);
		unitTargetNode.add(textNode);
	}
	
	/***********************************************************************
	 * 建立一个ctp PANNEL 节点
	 * @param targetParentNode
	 * @param unitSrcNode
	 */
	public void buildPanelNode(XMLNode targetParentNode, XMLNode unitSrcNode)
	{
		// Source id, title and source attributes become the panel's name, title and dataSrc
		// attributes.
		XMLNode panelNode = new XMLNode("ctp:panel");
		String name = unitSrcNode.getAttrValue("id");
		String title = unitSrcNode.getAttrValue("title");
		String dataSrc = unitSrcNode.getAttrValue("source");
		String height = unitSrcNode.getAttrValue("panelHeight");
		
		String style = unitSrcNode.getAttrValue("style");
		
		panelNode.setAttrValue("name", name);
		panelNode.setAttrValue("title", title);
		panelNode.setAttrValue("dataSrc", dataSrc);
		// Height is copied only when non-empty, so an empty panelHeight leaves the tag without a
		// height attribute.
		if (height != null && height.length() > 0)
		{
			panelNode.setAttrValue("height", height);
		}
		// The semicolon list becomes boolean attributes, e.g. "a;b;" gives a="true" and b="true",
		// and the empty last token is skipped below.
		String[] styles = getArrayFromStr(style);
		
		if (styles == null || styles.length == 0)
		{
		}
		else
		{
			for (int i = 0; i<styles.length; i++)
			{
				String attr = styles[i];
				if (attr.length() == 0)
				{
					continue;
				}
				panelNode.setAttrValue(attr, "true");		
				
			}
		}		
		
		targetParentNode.add(panelNode);
		
		
	}
	
	
	
	/**********************************************************************
	 * 创建一个MenuBar对象
	 * @param targetParentNode
	 * @param menuBarSrcNode
	 */
	private void buildMenuBarNode(XMLNode targetParentNode, XMLNode menuBarSrcNode)
	{
		// Only a placeholder div with id and class is written here; the menubar's script is
		// generated later in getMenuNode from the stored source node.
		XMLNode panelNode = new XMLNode("div");
		String name = menuBarSrcNode.getAttrValue("id");
		String classname = menuBarSrcNode.getAttrValue("class");
		panelNode.setAttrValue("id", name);
		panelNode.setAttrValue("class", classname);
		
		targetParentNode.add(panelNode);
		
		// Stored by id so getMenuNode can match it against the menu1 to menu5 attributes.
		menubars.put(name, menuBarSrcNode);
	}
	
	/*********************************************************
	 * 创建一个 <div></div>节点
	 * @param targetParentNode
	 * @param divSrcNode
	 */
	private void buildDivNode(XMLNode targetParentNode, XMLNode divSrcNode)
	{
		XMLNode panelNode = new XMLNode("div");
		String name = divSrcNode.getAttrValue("id");
		String classname = divSrcNode.getAttrValue("class");
		panelNode.setAttrValue("id", name);
		panelNode.setAttrValue("class", classname);
		
		targetParentNode.add(panelNode);
		
		// Recorded before the children are walked, so a parent div comes before its nested divs in
		// divs and in the generated load calls.
		divs.add(divSrcNode);
		
		// Children named workbench, div, panel and customContent are built inside this div; other
		// names, including menubar and grid, are ignored here.
		for (int w = 0; w < divSrcNode.getChilds().size(); w++)
		{
			XMLNode benchDefineNode = (XMLNode )divSrcNode.getChilds().elementAt( w );
			if("workbench".equals(benchDefineNode.getNodeName() ) )
			{				
				// A workbench becomes an empty div placeholder; its source node is kept for the
				// script that getMenuNode writes.
				XMLNode benchNode = new XMLNode("div");		
				String name1 = benchDefineNode.getAttrValue("id");
				String classname1 = benchDefineNode.getAttrValue("class");
				benchNode.setAttrValue("id", name1);
				benchNode.setAttrValue("class", classname1);		
				
				panelNode.add(benchNode);
				
				workbenchs.add(benchDefineNode);
			}
			if("div".equals(benchDefineNode.getNodeName() ) )
			{				
				buildDivNode(panelNode, benchDefineNode);
			}
			if("panel".equals(benchDefineNode.getNodeName() ) )
			{				
				buildPanelNode(panelNode, benchDefineNode);
			}
			if("customContent".equals(benchDefineNode.getNodeName() ) )
			{				
				buildCustomNode(panelNode, benchDefineNode);
			}
		}
	}
	
	/**
	 * 处理CONTENT相关信息
	 *
	 *********************************************************************/
	public void getContentNode()
	{
		
		// Builds the skeleton if it is missing, since bdNode is attached to docNode.
		if (destNode == null)
		{
			getDesktopNode();
		}		
		
		// Without a content section no bd div is written at all.
		if (contentSrcNode == null)
		{
			return;
		}
		
		//生成BD节点
		XMLNode bdNode = new XMLNode( "div" );
		bdNode.setAttrValue( "id", "bd" );
		bdNode.setTextValue("");
		docNode.add( bdNode );
		
		this.getMode();
		// Unit style applies when content has at least one direct "unit" child; only unit children
		// are then processed and all others are ignored.
		if (this.isUnitStyle())
		{
			
			boolean mainUnitFlag = false;
			for (int i = 0; i < contentSrcNode.getChilds().size(); i++)
			{
				XMLNode unitSrcNode = (XMLNode )contentSrcNode.getChilds().elementAt( i );
				if ("unit".equals(unitSrcNode.getNodeName())) //处理单元区域
				{
					
					// The first unit goes into a yui-main div with an inner yui-b div; each later
					// unit becomes a yui-b div directly under bd.
					if (!mainUnitFlag) //是否已经处理main
					{
						mainUnitFlag = true;
						
						mainUnit = new XMLNode("div");
						mainUnit.setAttrValue("id", "yui-main");						
						XMLNode main_bUnit = new XMLNode("div");
						main_bUnit.setAttrValue("class", "yui-b");
						mainUnit.add(main_bUnit);
						bdNode.add(mainUnit);
						
						this.buildUnitNode(main_bUnit, unitSrcNode);
						
						
					}
					else
					{
						XMLNode unitNode = new XMLNode("div");
						unitNode.setAttrValue("class", "yui-b");
						bdNode.add(unitNode);
						
						this.buildUnitNode(unitNode, unitSrcNode);
					}
					
				}
			}
		}
		else 
		{			
			// Without units, only grid, div and panel children are built; menubar and
			// customContent children of content produce nothing.
			for (int i = 0; i < contentSrcNode.getChilds().size(); i++)
			{
				XMLNode childNode = (XMLNode )contentSrcNode.getChilds().elementAt( i );
				if("grid".equals(childNode.getNodeName() ) )
				{				
					buildGridNode(bdNode, childNode);
				}
				if("div".equals(childNode.getNodeName() ) )
				{				
					buildDivNode(bdNode, childNode);
				}
				if("panel".equals(childNode.getNodeName() ) )
				{				
					buildPanelNode(bdNode, childNode);
				}

			}	 
		}
		
		
	}
	
	/**
	 * Reads the content mode as a number, falling back to 5, which getLayoutMode maps to "yui-t1",
	 * when content is absent or the attribute is missing or not a number.
	 */
	private int getMode()
	{
		int mode = 5;
		XMLNode contentSrcNode = srcNode.findChild("content");	
		if (contentSrcNode != null)
		{
			try
			{
				mode = new Integer(contentSrcNode.getAttrValue("mode")).intValue();
			}
			catch (Exception e)
			{
				mode = 5;
			}
		}		
		return mode;
	}
	
	/**********************************************************************************
	 * 处理菜单对象
	 *
	 ***********************************************************************************/
	public void getMenuNode()
	{
		if (destNode == null)
		{
			getDesktopNode();
		}
		// The menu section is optional; without it the menu fields keep their previous values, ""
		// on a fresh builder.
		XMLNode menuSrcNode = srcNode.findChild("menu");	
		String title = srcNode.getAttrValue("title");			
		if (title == null)
		{
			title = "";
		}
		String selfDef = srcNode.getAttrValue("selfDef");
		if (selfDef == null)
		{
			selfDef = "";
		}
		if (menuSrcNode != null)
		{
			relaDiv_str = menuSrcNode.getAttrValue("RelativeDiv");
			advertDiv_str = menuSrcNode.getAttrValue("AdvertDiv");
			area_content_str = menuSrcNode.getAttrValue("ContentDiv");
			helpDiv_str = menuSrcNode.getAttrValue("HelpDiv");
			menuData_str = menuSrcNode.getAttrValue("MenuData");
			
			menu1_str = menuSrcNode.getAttrValue("menu1");
			menu2_str = menuSrcNode.getAttrValue("menu2");
			menu3_str = menuSrcNode.getAttrValue("menu3");
			menu4_str = menuSrcNode.getAttrValue("menu4");
			menu5_str = menuSrcNode.getAttrValue("menu5");
		}
				
		
		
		// The whole head block is built as one string and added to headNode as a single text node
		// at the end.
		String text = "\r\n"+"<META http-equiv=\"Content-Type\" content=\"text/html; charset=" + this.jspEncoding + "\" />\r\n";
		text += "<title>" + title + "</title>\r\n";
		
		String include = srcNode.getAttrValue("style");
		// Page styles become flags on the include tag, e.g. style "a;b" gives <ctp:yuiInclude
		// tabType="round" a="true" b="true"/>.
		String[] styles = getArrayFromStr(include);
		if (styles == null || styles.length == 0)
		{
			text += "<ctp:yuiInclude tabType=\"round\"/>\r\n";
		}
		else
		{
			text += "<ctp:yuiInclude tabType=\"round\"";
			for (int i = 0; i<styles.length; i++)
			{
				String attr = styles[i];
				if (attr.length() == 0)
				{
					continue;
				}
				text += " " + attr + "=\"true\"";		
				
			}
			text += "/>\r\n";
		}	
		
		// Only the literal mode "doc" adds a fixed-width rule; "doc1" also gets id "doc" in
		// getDesktopNode but no width rule.
		if ("doc".equals(this.pagemode))
		{
			try
			{
				String pageWidthStr = srcNode.getAttrValue("pageWidth");		
				int pageWidth = new Integer(pageWidthStr).intValue();
				
				// The pixel width is divided by 13 and cut to two decimals, e.g. 950 gives
				// "73.07692" and then "73.07", so the rule is width 73.07em with min-width 950px.
				float pageWidthEm = pageWidth / 13.0f;
				
				String pageWidthEmStr = new Float(pageWidthEm).toString();
				
				if (pageWidthEmStr.indexOf(".") != -1)
				{
					if (pageWidthEmStr.length() - pageWidthEmStr.indexOf(".") > 3)
					{
						pageWidthEmStr = pageWidthEmStr.substring(0, pageWidthEmStr.indexOf(".") + 3 );
					}					
				}
				  
				text += "<style>\r\n\t#doc {\r\n\t\tmargin:auto;text-align:left;\r\n\t\twidth:" + pageWidthEmStr + "em;\r\n\t\tmin-width:"+pageWidthStr + "px;}\r\n\t</style>\r\n";
			}
				
			catch (Exception e)
			{
				
			}
		}	
		
		//添加自定义内容
		if (selfDef != null && selfDef.length()> 0)
		{
			// The selfDef text is inserted into the head as it stands.
			text += selfDef+"\r\n";
		}
		
		// loadContent() is the function that the body onLoad attribute calls.
		text += "<script type=\"text/JavaScript\" language=\"JavaScript\">\r\n\t";
		text += "var empMenu;\r\n\t";
		text += "var empWorkBench;\r\n\t";
		text += "function loadContent(){\r\n\t\t";
		if (menuSrcNode != null)
		{		
			text += "empMenu = new EMP.widget.EMPMenu('empMenu');\r\n\t\t";
			String defaultMenuId = menuSrcNode.getAttrValue("defaultMenuId");
			if (defaultMenuId != null && defaultMenuId.length() > 0)
			{
				text += "empMenu.setDefaultMenuId('"+defaultMenuId+"');\r\n\t";
			}
		}
			
		// A menu id with no recorded menubar adds nothing, because addMenuBarToHead returns the
		// text unchanged for a null menubar.
		if (menu1_str != null && menu1_str.length() > 0)
		{
			XMLNode menubar = (XMLNode)menubars.get(menu1_str);
			text = addMenuBarToHead(1, menu1_str, menubar, text);

		}	
		
		if (menu2_str != null && menu2_str.length() > 0)
		{
			XMLNode menubar = (XMLNode)menubars.get(menu2_str);
			text = addMenuBarToHead(2, menu2_str, menubar, text);
		}	
		
		if (menu3_str != null && menu3_str.length() > 0)
		{
			XMLNode menubar = (XMLNode)menubars.get(menu3_str);
			text = addMenuBarToHead(3, menu3_str, menubar, text);
		}	
		
		if (menu4_str != null && menu4_str.length() > 0)
		{
			XMLNode menubar = (XMLNode)menubars.get(menu4_str);
			text = addMenuBarToHead(4, menu4_str, menubar, text);
		}	
		
		if (menu5_str != null && menu5_str.length() > 0)
		{
			XMLNode menubar = (XMLNode)menubars.get(menu5_str);
			text = addMenuBarToHead(5, menu5_str, menubar, text);
		}	
		
		//处理content Area		
		if (area_content_str != null && area_content_str.length() > 0)
		{			
		
			// Registers the content area and renames the matching div found under destNode to an
			// iframe named by the same id, if such a div exists.
			text+="\tempMenu.registContentArea('"+area_content_str+"');\r\n\t\t";
			XMLNode temp = destNode.findIgnoreCaseThrowChildNode("div", area_content_str);
			if (temp!=null) 
			{
				temp.setNodeName("iframe");
				temp.setAttrValue("name", area_content_str);
			}
			
		}
		
		//相对菜单区域		
		if (relaDiv_str != null && relaDiv_str.length() > 0)
		{
			
 
			text += "empMenu.registRelativeArea('"+relaDiv_str+"');\r\n\t\t";			
 
		}
		
		//帮助区域		
		if (helpDiv_str != null && helpDiv_str.length() > 0)
		{
			
 
			text += "empMenu.registHelpArea('"+helpDiv_str+"');\r\n\t\t";			
 
		}
		
		//广告区域		
		if (advertDiv_str != null && advertDiv_str.length() > 0)
		{
			
 
			text += "empMenu.registAdvertArea('"+advertDiv_str+"');\r\n\t\t";			
 
		}
		
		
		
		//数据源		
		if (menuData_str != null && menuData_str.length() > 0)
		{
			
 
			// The menu data file is referenced through the jspURL tag, so the URL is resolved when
			// the JSP runs.
			text += "empMenu.loadMenuData('<ctp:jspURL jspFileName=\""+menuData_str+"\"/>');\r\n\t\t";			
 
		}
		
		//处理div动态装载	
		for (int i = 0; i < divs.size(); i++)
		{
			XMLNode divNode = (XMLNode)divs.elementAt(i);
			String id = divNode.getAttrValue("id");
			String source = divNode.getAttrValue("source");
			if (id != null && id.length() > 0 && source != null && source.length() > 0)
			{
				text += "var href = \"<ctp:jspURL jspFileName=\""+source+"\"/>\";\r\n\t\t";			
				text += "empMenu.updateAreaContent(href, \""+id+"\", \"\" );\r\n\t\t";		 
			}
		}
		
		//处理WorkBench	
		for (int i = 0; i < workbenchs.size(); i++)
		{
			XMLNode divNode = (XMLNode)workbenchs.elementAt(i);
			String id = divNode.getAttrValue("id");
			String orientation = divNode.getAttrValue("orientation");
			// A missing orientation defaults to "top", so only the id decides whether a workbench
			// is emitted.
			if (orientation == null || orientation.length() == 0 )
			{
				orientation = "top";
			}
			
			if (id != null && id.length() > 0 && orientation != null && orientation.length() > 0)
			{
				text += "empWorkBench = new EMP.widget.WorkBench( {id:'"+id+"', orientation:'"+orientation+"'});\r\n\t\tempMenu.setEMPWorkBench( empWorkBench );\r\n\t\t";			
				// Stops after the first workbench with an id, so the page script creates at most
				// one workbench.
				break;
			}
		}
		
		// Closes loadContent() and the script element.
		text += "}\r\n</script>\r\n";
		XMLNode textNode = new XMLNode("#text");
		textNode.setTextValue(text);
		headNode.add(textNode);
	}
	
	/**********************************************************************************
	 * 处理头部节点对象
	 *
	 ***********************************************************************************/
	public void getHeadNode()
	{
		if (destNode == null)
		{
			getDesktopNode();
		}
		// Only div and menubar children of head are built; they go straight into docNode ahead of
		// the bd div.
		XMLNode headSrcNode = srcNode.findChild("head");		
		if (headSrcNode != null)
		{			
			for (int i = 0; i < headSrcNode.getChilds().size(); i++)
			{
				XMLNode panelSrcNode = (XMLNode )headSrcNode.getChilds().elementAt( i );
				if ("div".equals(panelSrcNode.getNodeName()))
				{
					buildDivNode(docNode, panelSrcNode );
				}	
				if ("menubar".equals(panelSrcNode.getNodeName()))
				{
					buildMenuBarNode(docNode, panelSrcNode );
				}			
			}
		}
	}
		
	
	/**********************************************************************************
	 * 处理底部节点对象
	 *
	 ***********************************************************************************/
	public void getFootNode()
	{
		if (destNode == null)
		{
			getDesktopNode();
		}
		// Only div and panel children of foot are built; they land after the bd div because
		// getFootNode runs after getContentNode.
		XMLNode footSrcNode = srcNode.findChild("foot");		
		if (footSrcNode != null)
		{			
			for (int i = 0; i < footSrcNode.getChilds().size(); i++)
			{
				XMLNode panelSrcNode = (XMLNode )footSrcNode.getChilds().elementAt( i );
				if ("div".equals(panelSrcNode.getNodeName()))
				{
					buildDivNode(docNode, panelSrcNode );
				}				
				if ("panel".equals(panelSrcNode.getNodeName()))
				{
					buildPanelNode(docNode, panelSrcNode );
				}
			}
		}
	}
	
	/*********************************************************************************************
	 * 功能说明：建立新结点
	 *********************************************************************************/
	public void getDesktopNode()
	{
		// Runs its body only on the first call, so later guard calls from other methods leave the
		// existing tree as it is; srcNode must already be loaded.
		if (destNode == null)
		{
			destNode = new XMLNode("html");	
			destNode.setLineEnd(false);
			
			headNode = new XMLNode("head");	
			destNode.add(headNode);
				
			bodyNode = new XMLNode("body");		
			bodyNode.setAttrValue("id", "yahoo-com");
			bodyNode.setAttrValue("onLoad", "loadContent()");
			destNode.add(bodyNode);
			
			docNode = new XMLNode("div");
			
			// The root mode attribute sets pagemode; an absent or empty value restores "doc3".
			pagemode = srcNode.getAttrValue("mode");				
			if (pagemode == null || pagemode.length() == 0)
			{
				pagemode = "doc3";
			}		
			// "doc1" gets id "doc"; any other mode is used as the id directly, e.g. "doc3".
			if (pagemode.equals("doc1") )
			{
				docNode.setAttrValue("id", "doc");
			}
			else
			{
				docNode.setAttrValue("id", pagemode);
			}
			
			bodyNode.add(docNode);
			
			// contentSrcNode is set here, before isUnitStyle runs, because isUnitStyle reads it.
			contentSrcNode = srcNode.findChild("content");	
			if (contentSrcNode != null)
			{
				if (this.isUnitStyle())
				{
					int mode = 0;
					try
					{
						// Here a bad or missing mode falls back to 0 ("yui-g"), unlike getMode,
						// which falls back to 5; e.g. mode "6" puts class "yui-t2" on the doc div.
						mode = new Integer(contentSrcNode.getAttrValue("mode")).intValue();
					}
					catch (Exception e)
					{
						mode = 0;
					}				
				
					docNode.setAttrValue("class", this.getLayoutMode(mode));
				}				
			}
		}
		
	}
	
		
	/***************************************
	 * 根据项目来获取翻译器对象
	 *
	 ****************************************/
	public static GRDBuilder getInstance(IProject prj)
	{
		// The output folder is the project location plus the web content path plus "/WEB-INF".
		IDEProjectSettings prjSettings 	= IDEContent.getPRJSettings( prj );
		String settingsPath  		= prjSettings.getWebContentPath() + "/WEB-INF";
		String targetPath = prj.getLocation() + "/" + settingsPath;
		
		GRDBuilder builder  = new GRDBuilder();
		
		// Encodings are overridden only when the project settings mark them as set manually;
		// otherwise jspEncoding stays "UTF-8".
		if (prjSettings.getSetJSPEncodeManually())
		{
			builder.setjspEncoding(prjSettings.getJSPEncoding());
		}
			
			builder.setOutputPath( targetPath );
			
			if (prjSettings.getSetXMLEncodeManually())
			{
				builder.setXMLEncoding(prjSettings.getXMLEncoding());
			}
		
		return builder;
	}
	
	/*************************************************************************************
	 * 功能说明：把结点数据保存为文件
	 * @param fileName
	 * @param node
	 *
	 *************************************************************************************/
	public void saveXMLFile(String fileName, XMLNode node)
	{
		try
		{
			File file = new File( fileName );
			// An empty file is created if none exists; parent folders are not created, so a
			// missing folder raises an IOException that the catch below reports.
			if(!file.exists())
			{
				file.createNewFile();
			}
			StringBuffer strBuf = new StringBuffer();
			if (jspEncoding != null)
			{
				node.setEncoding(jspEncoding);
			}
			
			// The tree is serialized into strBuf first, so nothing is written to the file until
			// serialization has succeeded.
			node.toYUIContent( 0, strBuf, true );
			FileOutputStream fo = new FileOutputStream( fileName );
			String temp = strBuf.toString();
			// Drops everything up to and including the first "?>", which removes the leading XML
			// declaration from the serialized tree.
			temp = temp.substring( temp.indexOf("?>") +2 );
			
			// The page directive, three tag library declarations and an HTML 4.01 doctype are
			// placed ahead of the markup.
			temp = "<%@page language=\"java\" contentType=\"text/html; charset="+jspEncoding+"\"%>\n" +
						 "<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n" +
						 "<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n" +
						 "<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n" +
						 "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n"
						 + temp;
			try
			{
				// A null jspEncoding falls back to IDEConstance.encoding for the bytes; an unknown
				// charset name makes getBytes throw, which is reported below.
				if (jspEncoding != null)
				{
					
					fo.write( temp.getBytes( jspEncoding ) );
				}
				else
				{
					fo.write( temp.getBytes( IDEConstance.encoding ) );
				}
			}
			finally
			{
				// The stream is closed even when the write fails.
				fo.close();
			}
		}
		catch( Exception e )
		{
			// Reported with an empty resource name, unlike failures in buildGRDModel, which name
			// the source file.
			String msg = e.toString();
			reportProblem( 2,
				       msg,
				       "" );
			e.printStackTrace();
		}

	}
	
	/**************************************************************
	 * 执行由于不同的YUI LAYOUT而导致的不同的格式
	 * @param mode
	 * @return
	 */
	private String getLayoutMode(int mode)
	{
		String classStr = "";
		// Modes below 5 give grid classes: 0 yui-g, 1 yui-gc, 2 yui-gd, 3 yui-ge, 4 yui-gf, and
		// any negative value yui-g.
		if (mode < 5 )
		{
			classStr = "yui-g";
						
			if (mode == 0)
			{
				classStr = "yui-g";
			}
			if (mode == 1)
			{
				classStr = "yui-gc";
			}
			if (mode == 2)
			{
				classStr = "yui-gd";
			}
			if (mode == 3)
			{
				classStr = "yui-ge";
			}
			if (mode == 4)
			{
				classStr = "yui-gf";
			}
		}
		else
		{
			// Modes from 5 to 10 give yui-t1 to yui-t6; any value above 10 stays yui-t1.
			classStr = "yui-t1";
			if (mode == 5 )
			{
				classStr = "yui-t1";
			}
			if (mode == 6)
			{
				classStr = "yui-t2";
			}
			if (mode == 7)
			{
				classStr = "yui-t3";
			}
			if (mode == 8 )
			{
				classStr = "yui-t4";
			}
			if (mode == 9)
			{
				classStr = "yui-t5";
			}
			if (mode == 10)
			{
				classStr = "yui-t6";
			}
		}
		return classStr;
	}
	
	/**
	 * Returns true when contentSrcNode has at least one direct child named "unit", and false when
	 * there is none or contentSrcNode is still null because getDesktopNode has not run.
	 */
	public boolean isUnitStyle()
	{
		if (contentSrcNode == null)
		{
			return false;
		}
		for (int i = 0; i < contentSrcNode.getChilds().size(); i++)
		{
			XMLNode node = (XMLNode )contentSrcNode.getChilds().elementAt( i );
			if ("unit".equals(node.getNodeName()))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends a script line that creates menuBarN with the given id and registers it with empMenu,
	 * e.g. index 1 and id "m1" give a menuBar1 built with id:"m1"; a null menubar leaves the text
	 * unchanged.
	 */
	private String addMenuBarToHead(int index, String id, XMLNode menubar, String text)
	{
		if (menubar == null)
		{
			return text;
		}
		String style = menubar.getAttrValue("style");
		// A missing style or "1" adds no style option; any other value is passed through as it
		// stands, e.g. "2" gives ,style:"2".
		if (style != null && !"1".equals(style) )
		{
			style = ",style:\"" + style + "\"";
		}
		else
		{
			style = "";
		}
		// Style "3" replaces the option written above with style "tree".
		if ("3".equals(menubar.getAttrValue("style") ) )
		{
			style = ",style:\"tree\"";
		}
		
		String normalClass = "";
		String activeClass = "";
		String value = menubar.getAttrValue("menustyle");
		// menustyle is split as "active;normal", e.g. "act;norm;" gives activeClass "act" and
		// normalClass "norm"; a value without a semicolon sets neither class.
		if (value != null && value.indexOf(";") != -1)
		{
			activeClass = value.substring(0 , value.indexOf(";"));
			normalClass = value.substring(value.indexOf(";")+1);
			if (normalClass.endsWith(";"))
			{
				normalClass = normalClass.substring(0, normalClass.length() -1);
			}
		}
				
		text +="\tvar menuBar"+index+" = new EMP.widget.MenuBar({id:\""+id+"\"";
		
		if (normalClass.length() > 0)
		{
			text += ",normalClass:\"" + normalClass + "\"";
		}
		
		if (activeClass.length() > 0)
		{
			text += ", activeClass:\"" + activeClass + "\"";
		}	
		text += style+"});\r\n\t\tempMenu.registMenuBar( menuBar"+index+ ");\r\n\t";	
		return text;
	}
	
	private String[] getArrayFromStr(String str)
	{
		// Both null and empty input return null rather than an empty array; callers check for
		// both.
		if (str == null)
		{
			return null;
		}
		if (str.length() == 0)
		{
			return null;
		}
		
		Vector temp = new Vector();
		// Splits on every semicolon and keeps empty tokens, e.g. "a;;b" gives "a", "", "b".
		while( str.indexOf(";") != -1)
		{
			String value = str.substring(0 , str.indexOf(";"));			
			temp.add(value);			
			str = str.substring(str.indexOf(";") + 1);
		}
		// The rest after the last semicolon is always added, so a trailing ";" adds one empty
		// token.
		temp.add(str);
		
		String[] result = new String[temp.size()];
		for (int i = 0; i < temp.size(); i++)
		{
			result[i] = (String)temp.elementAt(i);
		}
		return result;
	}
	
	/**
	 * @param jspEncoding
	 * The jspEncoding to set.
	 */
	public void setjspEncoding( String jspEncoding )
	{
		// Set by getInstance from project settings; when it is null, saveXMLFile skips setEncoding
		// and encodes the bytes with IDEConstance.encoding.
		this.jspEncoding = jspEncoding;
	}

}
