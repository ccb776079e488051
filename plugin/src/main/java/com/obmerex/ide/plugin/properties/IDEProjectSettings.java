/*
 * Reads and writes project settings held in an XML tree: a properties child holds property nodes,
 * each carrying its value in a value attribute, and a modules child lists module entries. Every
 * setting getter calls getSettingValueWithDefault, which calls getSettingValue and substitutes the
 * getter's default when no value is found; every setter calls setPropertyValue, which adds a
 * property node with an id attribute when the key is missing. All changes stay in the in-memory
 * tree; nothing here writes the settings file, so callers must save it separately.
 */
package com.obmerex.ide.plugin.properties;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.module.ModuleDef;

import org.eclipse.core.resources.IProject;

/**
 * IDE的工程设置列表处理类
 */
public class IDEProjectSettings {

	public static final String DB_ORACLE = "ORACLE";

	public static final String DB_DB2 = "DB2";
	
	/**
	 * project object
	 */
	IProject project;
	
	/**
	 * setting file xml node
	 */
	XMLNode settingsNode;
	
	/**
	 * properties node
	 */
	XMLNode propertiesNode;
	
	/**
	 * The modules child; null until addModule creates it when the tree has none.
	 */
	XMLNode modulesNode;
	
	
	/**
	 * create IDEPrjectSetting object
	 * 
	 * @param project
	 */
	public IDEProjectSettings(IProject project){
		this.project = project;
		// If loading or a child lookup throws, the exception is dropped and the remaining fields
		// stay null: getters then return their defaults, setters do nothing, and if the settings
		// node itself failed to load, addModule builds a detached modules node.
		try {
			settingsNode = IDEContent.getSettingNode(project, IDEConstance.PRJ_SETTINGS_FILE);
			
			// Unlike the XMLNode constructor, a missing properties child is not created here, so
			// setters are ignored for such a file.
			propertiesNode = settingsNode.getChild("properties");
			modulesNode = settingsNode.getChild("modules");
		} catch (Exception e) {
		}
	}

	/**
	 * create IDEPrjectSetting object
	 * 
	 * @param settingsNode
	 */
	public IDEProjectSettings(XMLNode settingsNode){
		
		// The node must not be null, since getChild is called on it directly.
		this.settingsNode = settingsNode;
		
		propertiesNode = settingsNode.getChild("properties");
		
		// Guarantees a properties node so setPropertyValue always has a place to write; the new
		// child is attached to the caller's tree.
		if ( propertiesNode == null ){
			propertiesNode = new XMLNode("properties");
			settingsNode.add(propertiesNode);
		}
		
		modulesNode = settingsNode.getChild("modules");
	}

	/**
	 * 获取指定的参数设置 value 值
	 * 
	 * @param key
	 * @return
	 */
	public String getSettingValue(String key){
		
		// Null means no value: either the properties node is absent or no child is found for the
		// key.
		if ( propertiesNode ==null )return null;

		XMLNode propertyNode = propertiesNode.findChildNode(key);
		if ( propertyNode == null ) return null;
		
		return propertyNode.getAttrValue("value");
	}
	
	/**
	 * 获取指定名称的参数值，没有时返回dftValue
	 * @param key 参数名
	 * @param dftValue 默认值
	 * @return
	 */
	public String getSettingValueWithDefault(String key,String dftValue){
		
		String value = getSettingValue( key );
		
		// Only null triggers the default; a stored empty string is returned as is, e.g.
		// WebRootPath set to "" gives "" rather than WebContent.
		if ( value == null ){
			return dftValue;
		}
		
		return value;
	}
	
	/**
	 * 设置指定名称的参数值
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void setPropertyValue(String key,String value){
		if ( propertiesNode ==null )return ;

		XMLNode propertyNode = propertiesNode.findChildNode(key);
		// A missing key adds a property node with id=key, e.g. setPropertyValue("rootPath","cfg")
		// on an empty properties node creates one property with id rootPath and value cfg.
		if ( propertyNode == null ) {
			
			propertyNode = new XMLNode("property");
			propertyNode.setAttrValue("id",key);
			propertiesNode.add(propertyNode);
		}
		
		propertyNode.setAttrValue("value", value);
	}
	
	/**
	 * 获取项目中Web相关内容的根目录
	 * 
	 * @return 根目录的相对路径
	 */
	public String getWebContentPath(){
		
		String result=getSettingValueWithDefault("WebRootPath","WebContent");
			
		return result;
	}

	/**
	 * 设置项目中Web相关内容的根目录
	 */
	public void setWebContentPath(String value){
		setPropertyValue("WebRootPath", value);
	}

	/**
	 * 获取项目中JSP页面相关内容的根目录
	 * 
	 * @return JSP目录的相对路径
	 */
	public String getJspRootPath(){
		
		// The empty default means this getter never returns null, even when JSPRootPath is unset.
		return getSettingValueWithDefault("JSPRootPath","");
	}
	
	/**
	 * 设置项目中JSP页面相关内容的根目录
	 */
	public void setJspRootPath(String value){
		setPropertyValue("JSPRootPath", value);
	}

	
	/**
	 * 获取SettingsRootPath
	 * 
	 * @return 设置文件目录的相对路径
	 */
	public String getSettingsRootPath(){
		
		return getSettingValueWithDefault("rootPath","WEB-INF/server");
	}
	
	/**
	 * 设置SettingsRootPath
	 */
	public void setSettingsRootPath(String value){
		setPropertyValue("rootPath", value);
	}
	
	/**
	 * 获取项目中普通交易的业务逻辑类存放路径
	 * 
	 * @return 业务逻辑类目录的相对路径
	 */
	public String getBusinessLogicPath(){
		
		// Each transaction kind has its own key and default folder: operations, htmlTrans,
		// wmlTrans and kjavaTrans.
		String result=getSettingValueWithDefault("businessLogicPath","operations");
			
		return result;
	}
	
	/**
	 * 设置项目中普通交易的业务逻辑类存放路径
	 */
	public void setBusinessLogicPath(String value){
		setPropertyValue("businessLogicPath", value);
	}
	
	/**
	 * 获取项目中HTML交易的业务逻辑类存放路径
	 * 
	 * @return HTML业务逻辑类目录的相对路径
	 */
	public String getHtmlLogicPath(){
		
		String result=getSettingValueWithDefault("htmlBusinessLogicPath","htmlTrans");
			
		return result;
	}
	
	/**
	 * 获取项目中WML交易的业务逻辑类存放路径
	 * 
	 * @return WML业务逻辑类目录的相对路径
	 */
	public String getWmlLogicPath(){
		
		String result=getSettingValueWithDefault("wmlBusinessLogicPath","wmlTrans");
			
		return result;
	}
	
	/**
	 * 获取项目中自动校验的设置
	 * 
	 * @return 自动校验的设置
	 */
	public String getAutoValidate(){
		
		// Returned as a string, not a boolean; callers compare it themselves, and the default is
		// "false".
		String result=getSettingValueWithDefault("autoValidate","false");
			
		return result;
	}
	
	/**
	 * 获取项目中自动编译的设置
	 * 
	 * @return 自动编译的设置
	 */
	public String getAutoCompile(){
		
		String result=getSettingValueWithDefault("autoCompile","true");
			
		return result;
	}
	
	/**
	 * 获取项目中日志的控制保存与输出控制台的设置
	 * 
	 * @return 日志控制台的设置
	 */
	public String getConsoleUnable(){
		
		String result=getSettingValueWithDefault("ConsoleUnable","false");
			
		return result;
	}
	
	public void setHtmlLogicPath(String value){
		setPropertyValue("htmlBusinessLogicPath", value);
	}
	
	public void setWmlLogicPath(String value){
		setPropertyValue("wmlBusinessLogicPath", value);
	}
	
	
	/**
	 * 获取项目中KJAVA交易的业务逻辑类存放路径
	 * 
	 * @return KJAVA业务逻辑类目录的相对路径
	 */
	public String getKjavaLogicPath(){
		
		String result=getSettingValueWithDefault("kjavaBusinessLogicPath","kjavaTrans");
			
		return result;
	}
	
	/**
	 * 设置项目中KJAVA交易的业务逻辑类存放路径
	 */
	public void setKjavaLogicPath(String value){
		setPropertyValue("kjavaBusinessLogicPath", value);
	}
	
	
	/**
	 * 获取项目中HTML交易的JSP模板的存放路径
	 * 
	 * @return HTML JSP模板目录的相对路径
	 */
	public String getHtmlJspPath(){
		
		// The JSP template folders for HTML, WML and KJava all default to an empty string, not
		// null.
		String result=getSettingValueWithDefault("htmlJspRootPath","");
			
		return result;
	}
	
	/**
	 * 设置项目中HTML交易的JSP模板的存放路径
	 */
	public void setHtmlJspPath(String value){
		setPropertyValue("htmlJspRootPath", value);
	}
	
	/**
	 * 获取项目中WML交易的JSP模板的存放路径
	 * 
	 * @return WML JSP模板目录的相对路径
	 */
	public String getWmlJspPath(){
		
		String result=getSettingValueWithDefault("wmlJspRootPath","");
			
		return result;
	}
	
	/**
	 * 设置项目中WML交易的JSP模板的存放路径
	 */
	public void setWmlJspPath(String value){
		setPropertyValue("wmlJspRootPath", value);
	}

	/**
	 * 获取项目中KJava交易的JSP模板的存放路径
	 * 
	 * @return KJava目录的相对路径
	 */
	public String getKJavaJspPath(){
		
		String result=getSettingValueWithDefault("kjavaJspRootPath","");
			
		return result;
	}
	
	/**
	 * 设置项目中KJava交易的JSP模板的存放路径
	 */
	public void setKJavaJspPath(String value){
		setPropertyValue("kjavaJspRootPath", value);
	}

	/**
	 * 获取项目中生成/解析XML文档时编码方式的设置（是否手动指定）
	 * 
	 * @return 手动设置编码方式的设置
	 */
	public boolean getSetXMLEncodeManually(){
	
		// The match ignores case: "TRUE" gives true, while "yes" or any other text gives false.
		String value=getSettingValueWithDefault("manualSetXMLEncode","false");
		
		return value.equalsIgnoreCase("true");
	}
	
	/**
	 * 设置生成/解析XML文档时编码方式是否需要手动指定
	 */
	public void setSetXMLEncodeManually(String value){
		setPropertyValue("manualSetXMLEncode", value);
	}

	/**
	 * 获取项目中生成/解析XML文档时编码方式的设置（指定编码方式）
	 * 
	 * @return 生成/解析XML文档的编码方式
	 */
	public String getXMLEncoding(){
		// The default is the JVM's file.encoding at call time, so a project without XMLEncode
		// follows the platform encoding, e.g. UTF-8; if that property is unset the default is null
		// too.
		String encoding = System.getProperty("file.encoding" ); // 取得系统编码
	
		return getSettingValueWithDefault("XMLEncode",encoding);
	}
	
	/**
	 * 设置生成/解析XML文档时编码方式
	 * 
	 */
	public void setXMLEncoding(String value){
		setPropertyValue("XMLEncode", value);
	}

	/**
	 * 获取项目中生成/解析JSP文档时编码方式的设置（是否手动指定）
	 * 
	 * @return 手动设置编码方式的设置
	 */
	public boolean getSetJSPEncodeManually(){
	
		String value=getSettingValueWithDefault("manualSetJSPEncode","false");
		
		return value.equalsIgnoreCase("true");
	}
	
	/**
	 * 设置生成/解析JSP文档时编码方式是否需要手动指定
	 */
	public void setSetJSPEncodeManually(String value){
		setPropertyValue("manualSetJSPEncode", value);
	}	
	
	/**
	 * 获取项目中生成/解析JSP文档时编码方式的设置（指定编码方式）
	 * 
	 * @return 生成/解析JSP文档的编码方式
	 */
	public String getJSPEncoding(){
		// Same fallback rule as getXMLEncoding, but for the JSPEncode key.
		String encoding = System.getProperty("file.encoding" ); // 取得系统编码
	
		return getSettingValueWithDefault("JSPEncode",encoding);
	}
	
	/**
	 * 设置生成/解析JSP文档时编码方式
	 * 
	 */
	public void setJSPEncoding(String value){
		setPropertyValue("JSPEncode", value);
	}	

	/**
	 * 获取是否使用页面Layout
	 * 
	 * @return true-是，false-否
	 */
	public boolean getUseIDELayout(){
		// Same case-insensitive true test as the encoding flags.
		String value=getSettingValueWithDefault("useIDELayout","false");
		
		return (value.equalsIgnoreCase("true"));
	}
	
	/**
	 * 设置页面Layout使用状况
	 * 
	 */
	public void setUseIDELayout(String value){
		setPropertyValue("useIDELayout", value);
	}	

	/**
	 * 获取Layout页面内容的div区域的id
	 * 
	 * @return id
	 */
	public String getContentDivID(){
		// Empty when unset, never null.
		String value=getSettingValueWithDefault("contentDivId","");
		
		return value;
	}
	
	/**
	 * 设置Layout页面中内容区域的ID
	 * 
	 */
	public void setContentDivID(String value){
		setPropertyValue("contentDivId", value);
	}	

	/**
	 * 获得modules 节点
	 * 
	 * @return
	 */
	public XMLNode getModules(){

		// May be null when the settings tree has no modules child and addModule has not run.
		return modulesNode;
	}
	
	public void addModule(ModuleDef aModule){
		
		// Created lazily and attached to the tree only when a settings node exists; otherwise the
		// module is kept in a detached node that getModules still returns.
		if ( modulesNode == null ){
			modulesNode = new XMLNode("modules");
			if ( settingsNode != null ) settingsNode.add(modulesNode);
		}
		
		// There is no check for an existing module with the same id, so adding it twice appends
		// two module nodes.
		XMLNode module = new XMLNode("module");
		module.setAttrValue("id",aModule.id);
		module.setAttrValue("srcFolder",aModule.srcFolder);
		
		modulesNode.add(module);
	}
	
	public void removeModule(ModuleDef aModule){
		
	}
	
	public XMLNode getSettingsNode(){
		return settingsNode;
	}
	
	/**
	 * 获取项目源码包
	 * @return src path
	 */
	public String getSrcPath() {
		return getSettingValueWithDefault("JavaSourcePath","src");
	}
	
	/**
	 * 设置项目源码包
	 * @param srcPath 项目源码包
	 */
	public void setSrcPath(String srcPath){
		setPropertyValue("JavaSourcePath", srcPath);
	}
	
	/**
	 * 获取项目版本
	 * @return 项目版本
	 */
	public String getPrjVersion() {
		return getSettingValueWithDefault("PRJVersion","1.1");
	}
}
