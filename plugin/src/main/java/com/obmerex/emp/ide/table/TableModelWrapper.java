/*
 * Builds an in-memory description of a table model from an XML model file: table attributes,
 * query, filter and order settings, field wrappers, and the one-to-one and one-to-many models it
 * references. getModelWraInstance creates the wrapper from an IFile and calls initial. initial
 * reads the TableModel element, parses its Field children with parseFieldNode, and then loads each
 * referenced model file found by searchRefModel. The isPrimaryTable flag is shared state between
 * initial, the two relation parsers and parseFieldNode, so it must be set before each
 * parseFieldNode call to choose plain or model-prefixed field ids. Condition fields are processed
 * last because getFieldById also searches the related models' field lists.
 */
package com.obmerex.emp.ide.table;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class TableModelWrapper{
	
	// 模型文件
	private IFile modelFile = null;
	// 模型文件对应的 XMLNode
	private XMLNode xmlNode = null; 
	// TableModel Node 对应的属性
	public String tableId = null;
	public String tableCnname = null;
	public String dbTableName = null;
	public boolean isPaged = false;
	/**
	 * Stays at 10 when the pageSize attribute is missing or not an integer, because initial
	 * swallows the parse exception.
	 */
	public int pageSize = 10;
	public boolean workFlow = false;
	public boolean isPrimaryTable = false;
	/**
	 * Filled only for child models built in parseOne2MultiNode, from the relation's toField.
	 * primaryRelatedField gets the parent's fromField and primaryTableName gets the parent's
	 * tableId.
	 */
	public String relatedField = null;              // 当前模型与其上级模型的关联属性
	public String primaryRelatedField = null;      // 关联的上级模型所在字段
	public String primaryTableName = null;            // 主键关联的上级模型表名
	/**
	 * initial never reads this; it changes only through setCommitWay.
	 */
	public boolean commitWay = false;          // 更新提交方式:true 单条提交; false 批量提交
	public String tableInfo = "";          // 表说明信息
	/** 查询条件字段列表 */
	public List conditionFields = new ArrayList();
	/** 过滤字段字符串 */
	public String filterFieldStr = "";
	/** 过滤字段列表 */
	public List filterFields = new ArrayList();
	/** 记录权限 */
	public Map recordRestrict = new HashMap();
	/** 排序字段字符串 */
	public String orderFieldStr = "";
	/** Order by 语句 */
	public String orderString  = "";
	/**
	 * 模糊字段
	 * 格式如：field1:end;field2:begin;field3:both;
	 * 由查询条件字段中带 % 的字段生成
	 */
	public String blurColumns = "";

	// TableModel下的字段元素信息列表
	private List fieldsList = new ArrayList();
	// 表对应的One2One关系
	private  List one2oneList = new ArrayList();
	// 表对应的One2Many关系
	private  List one2multiList = new ArrayList();
	
	/**
	 * 构造函数
	 * @param modelFile IFile 模型文件
	 */
	private TableModelWrapper(IFile modelFile){
		this.modelFile = modelFile;
	}
	
	/**
	 * 构造函数
	 * @param xmlNode
	 */
	private TableModelWrapper(XMLNode xmlNode){
		// Used for one-to-many children whose XML is already loaded, so initial skips loading.
		// setModelFile must be called before initial, because the relation parsers and the JSPTag
		// handling in parseFieldNode read modelFile.
		this.xmlNode = xmlNode;
	}
	
	/**
	 * 取得 TableModelWrapper 的实例
	 * @param modelFile
	 * @return TableModelWrapper
	 * @throws Exception 
	 */
	public static TableModelWrapper getModelWraInstance(IFile modelFile) throws Exception{
		TableModelWrapper wrapper = new TableModelWrapper(modelFile);
		// The wrapper is fully populated, related models included, before it is returned; any load
		// or parse failure propagates to the caller.
		wrapper.initial();		
		return wrapper;
	}
	/**
	 * 初始化模型
	 * @throws Exception
	 */
	private void initial() throws Exception{
		// Loading happens only for wrappers built from a file; a wrapper built from an XMLNode
		// keeps the tree it was given.
		if(xmlNode == null) {
			this.xmlNode = loadXMLContent(modelFile.getLocation().toOSString());
		}
		
		XMLNode tableModelNode = xmlNode.getChild("TableModel");
		this.tableId     = tableModelNode.getAttrValue("id");
		this.tableCnname = tableModelNode.getAttrValue("cnname");
		this.dbTableName = tableModelNode.getAttrValue("dbTableName");
		//工作流标志
		String wFlow =  tableModelNode.getAttrValue("workFlow");
		if("true".equals(wFlow)){
			workFlow = true;
		}else{
			workFlow = false;
		}
		//分页标志
		String isp =  tableModelNode.getAttrValue("isPaged");
		if("true".equals(isp)){
			isPaged = true;
		}else{
			isPaged = false;
		}
		//页面大小
		try{
			// Integer.parseInt throws on a null or non-numeric value, so the catch leaves pageSize
			// at its default.
			pageSize = Integer.parseInt(tableModelNode.getAttrValue("pageSize"));
		}catch(Exception ex){}
		
		// 取得表的信息
		XMLNode aNode = tableModelNode.findChild("TableInfo");
		if(aNode != null && aNode.getChild("#text") != null){
			tableInfo = aNode.getChild("#text").getTextValue();
		}
				
		// 取得查询条件字段
		aNode = tableModelNode.findChild("ConditionFields");
		if(aNode != null && aNode.getChild("#text") != null){
			String conFilds = aNode.getChild("#text").getTextValue();
			if(conFilds != null && conFilds.trim().length() > 0){
				// String.split drops trailing empty strings, so "a;b;" gives two entries. An empty
				// entry between two semicolons is still kept.
				String[] array = conFilds.split(";");
				for(int i=0;i<array.length;i++){
					conditionFields.add(array[i]);
				}
			}
		}
		// 取得表的过滤字段
		aNode = tableModelNode.findChild("FilterFields");
		if(aNode != null && aNode.getChild("#text") != null){
			String filter = aNode.getChild("#text").getTextValue();
			if(filter != null && filter.trim().length() > 0){
				this.filterFieldStr = filter;
				String[] array = filter.split(";");
				for(int i=0;i<array.length;i++){
					filterFields.add(array[i]);
				}
			}
		}	
		// 取得表的排序字段
		aNode = tableModelNode.findChild("OrderFields");
		if(aNode != null && aNode.getChild("#text") != null){
			String orderStr = aNode.getChild("#text").getTextValue();
			if(orderStr != null && orderStr.trim().length() > 0){
				this.orderFieldStr = orderStr;
				String[] array = orderStr.split(";");
				// Example trace for "name[asc];age": the first entry gives "name asc,", the second
				// has no brackets and defaults to "age desc,". Cutting at the last comma then
				// yields "order by name asc,age desc".
				orderString = "order by ";
				for(int i=0;i<array.length;i++){
					String id="";
					String con ="";
					int x = array[i].indexOf("[");
					if ( x != -1 ){
						id= array[i].substring(0, array[i].indexOf("["));
						// Text between the first "[" and the last "]" is used as the sort
						// direction as written.
						con=array[i].substring(array[i].indexOf("[")+1, array[i].lastIndexOf("]"));
					
						orderString += new StringBuffer( id).append(" ").append(con).append(",").toString();
					}else{
						id = array[i];
						orderString += new StringBuffer( id).append(" desc,").toString();
					}
				}
				orderString = orderString.substring(0,orderString.lastIndexOf(",")).trim();
			}
		}

		
		//取得操作权限限制
		XMLNode restrictNode = tableModelNode.findChild("RecordRestrict");
		// Without a RecordRestrict element the map stays empty, and getRecordRestrict(key) returns
		// false for every key.
		if(restrictNode != null ){
			String query = restrictNode.getAttrValue("query");
			String delete = restrictNode.getAttrValue("delete");
			String update = restrictNode.getAttrValue("update");
			
			if("true".equals(query)){
				recordRestrict.put("query", "true");
			}else{
				recordRestrict.put("query", "false");
			}
			if("true".equals(delete)){
				recordRestrict.put("delete", "true");
			}else{
				recordRestrict.put("delete", "false");
			}
			if("true".equals(update)){
				recordRestrict.put("update", "true");
			}else{
				recordRestrict.put("update", "false");
			}
		}
		// 解析 Fields 节点
		isPrimaryTable = true;
		// isPrimaryTable, set just above, keeps this model's own field ids unprefixed. The
		// relation parsers below set it to false before parsing referenced models.
		this.fieldsList = parseFieldNode(xmlNode);
		
		// 解析 一对一的关系的表
		XMLNode One2OneNode = tableModelNode.getChild("One2OneRef");
		if(One2OneNode!=null){
			parseOne2OneNode();
		}
		// 解析 一对多的关系的表
		XMLNode one2MultiNode = tableModelNode.getChild("One2MultiRef");
		if(one2MultiNode!=null){
			parseOne2MultiNode();
		}
		//解析确保conditionFields 字段属性值是否正确
		for(int i=0;i<conditionFields.size();i++){
			String conField = (String)conditionFields.get(i);
			// A leading "*" marks an interval condition. The stripped id must resolve through
			// getFieldById, because the result is used without a null check.
			if(conField.startsWith("*")){
				conField = conField.substring(1);
				FieldWrapper conFieldWra = this.getFieldById(conField);
				conFieldWra.setInterzoneCon(true);
			}else if(conField.startsWith("%") && conField.endsWith("%") ){
				// The pattern removes every "%" and every "/" character. For example, "%name%"
				// becomes "name" and appends "name:both;" to blurColumns.
				conField = conField.replaceAll( "[/%]","") ;
				blurColumns += new StringBuffer(conField).append(":both;").toString();
			}else if(conField.startsWith("%") ){
				conField = conField.replaceAll( "[/%]","") ;
				blurColumns += new StringBuffer(conField).append(":begin;").toString();
			}else if(conField.endsWith("%") ){
				conField = conField.replaceAll( "[/%]","") ;
				blurColumns += new StringBuffer(conField).append(":end;").toString();
			}
			conditionFields.set(i, conField);
		}
	}

	/**
	 * 解析 <code>Field</code> 节点，生成<code>FieldWrapper</code>列表
	 * @param node <code>XMLNode</code>
	 * @return 经解析的节点列表<code>List</code>
	 */
	public List parseFieldNode(XMLNode node){
		// Field nodes come from the given node's TableModel. tableModelName always comes from this
		// wrapper's own XML, so fields of related models are also tagged with this model's id.
		List fieldNodeList = node.findChild("TableModel").getChilds();
		String tableModelName = this.xmlNode.getChild("TableModel").getAttrValue("id");
		String one2one2ModelName = node.getChild("TableModel").getAttrValue("id");
		
		List list = new ArrayList();
		
		for(int i=0;i<fieldNodeList.size();i++){
			XMLNode fieldNode = (XMLNode) fieldNodeList.get(i);
			
			// 不是 Field 节点，则跳过
			if(fieldNode.getNodeName().equals("Field") == false){
				continue;
			}
			FieldWrapper fieldWra = new FieldWrapper();
			
			fieldWra.tableModelName = tableModelName;
			String id = fieldNode.getAttrValue("id");
			// Related-model ids are prefixed with that model's id. For example, field "code" in
			// model "dept" becomes "dept.code", which is the form the relation checks look up. A
			// Field without an id keeps the wrapper's default id.
			if(id!=null && this.isPrimaryTable){
				fieldWra.id = id;
			}else if(id!=null && this.isPrimaryTable == false){
				fieldWra.id = new StringBuffer(String.valueOf(one2one2ModelName)).append(".").append(id).toString();
			}
			String cnname = fieldNode.getAttrValue("cnname");
			if(cnname != null)
				fieldWra.cnname = cnname;
			String columnName = fieldNode.getAttrValue("columnName");
			if(columnName != null)
				fieldWra.columnName = columnName;
			String isPk =  fieldNode.getAttrValue("isPK");
			if(isPk != null && isPk.equals("true")){
				fieldWra.isPK = true;
				String pkGen =  fieldNode.getAttrValue("pkGenerator");
				if(pkGen != null && pkGen.trim().length() > 0){
					fieldWra.pkGenerator = true;
				}else{
					fieldWra.pkGenerator = false;
				}
			}else{
				fieldWra.isPK = false;
			}
			String canBeNull =  fieldNode.getAttrValue("canBeNull");
			if(canBeNull != null && canBeNull.equals("true")){
				fieldWra.canBeNull = true;
			}else{
				fieldWra.canBeNull = false;
			}
			String length =  fieldNode.getAttrValue("length");
			if(length != null){
				// A non-numeric length throws NumberFormatException, which propagates out of
				// initial.
				fieldWra.length = Integer.valueOf(length);
			}
			String JSPTag = fieldNode.getAttrValue( "JSPTag" );
			if(JSPTag != null){
				fieldWra.JSPTag = JSPTag;
				
				// The tag profile is re-read from the project's designFiles/commons folder for
				// every field that has a JSPTag. If loading fails, the profile stays null and no
				// extended attributes are copied.
				IProject project = this.modelFile.getProject();
				String filePath = new StringBuffer(	project.getLocation() + "/designFiles/commons/modelTagProfile.xml" ).toString();
				XMLLoader loader = new XMLLoader();
				loader.addObjectMaker( new ProfileObjectMaker());
				EditorProfile modelTagProfile = null;
				try {
					modelTagProfile = (EditorProfile) loader.loadXMLFile(filePath);
				} catch (Exception e1) {
				}
				if( modelTagProfile != null ){	
					ElementCatalog catalog =  modelTagProfile.getElementCatalog( "JspTagConfigure" );
					if(catalog != null){
						Element element = catalog.getElement(JSPTag);
						if(element != null){
							// Only attributes declared for this tag in the JspTagConfigure catalog
							// are copied from the Field node into extAttrMap.
							Vector attrList = element.getAttributes();
							//存放配置的扩展属性
							if(attrList != null){
								for(int j=0;j<attrList.size();j++){
									ElementAttribute attr = (ElementAttribute)attrList.get(j);
									String attrId = attr.getAttrID();
									String attrValue = fieldNode.getAttrValue( attrId );
									//新配置的dict内容为下拉框内容，要处理
									if(attrId.equals("dictname")){
										if(attrValue == null){
											attrValue = fieldNode.getAttrValue( "dict" );
										}
										if(attrValue != null){
											int x = attrValue.indexOf("[");
											if( x == -1){
												fieldWra.extAttrMap.put(attrId, attrValue);
											}else{
												fieldWra.extAttrMap.put(attrId, attrValue.substring(0, x));
												String defaultStr = attrValue.substring(x+1,attrValue.lastIndexOf("]"));
												fieldWra.extAttrMap.put("defvalue", defaultStr.substring(0,defaultStr.indexOf("=")));
											}
										}
									}else{
										// Other attributes are stored only when they are
										// non-blank.
										if(attrValue != null && attrValue.trim().length() > 0){
											fieldWra.extAttrMap.put(attrId, attrValue);
										}
									}
								}
							}
						}
					}
				}
			}
			list.add(fieldWra);
		}
		return list;
	}
	/**
	 * 解析 One2OneRef 节点对应的表
	 * @throws Exception
	 */
	private void parseOne2OneNode() throws Exception{
		List childsNode = xmlNode.findChild("TableModel").getChilds();
		for(int i=0;i<childsNode.size();i++){
			XMLNode node = (XMLNode)childsNode.get(i);
			if(node.getNodeName().equals("One2OneRef")){
				One2OneWrapper one2oneWra = new One2OneWrapper();
				String refModelId = node.getAttrValue("refModelId");
				if(refModelId != null){
					one2oneWra.refModelId = refModelId;					
				}
				String fromField = node.getAttrValue("fromField");
				if(fromField != null){
					one2oneWra.fromField = fromField;					
				}
				String toField = node.getAttrValue("toField");
				if(toField != null){
					one2oneWra.toField = toField;					
				}
				
				// The referenced model is searched for starting at this model file's folder. Its
				// XML is loaded separately and parsed with prefixed ids into the relation's own
				// field list.
				IFile refModelFile = searchRefModel(this.modelFile.getParent() , refModelId);
				XMLNode one2oneTableNode = loadXMLContent(refModelFile.getLocation().toOSString());
				isPrimaryTable = false;
				List list = parseFieldNode(one2oneTableNode);
				one2oneWra.fieldsList = list;
				
				one2oneList.add(one2oneWra);
			}
		}
		// This pass runs after every one-to-one reference is loaded, because getFieldById searches
		// one2oneList for the prefixed toField. The relation is marked key-related only when both
		// ends are primary keys.
		for(int i=0;i<this.one2oneList.size();i++){
			One2OneWrapper one2oneWra = (One2OneWrapper)this.one2oneList.get(i);
			FieldWrapper field_1 = getFieldById(one2oneWra.fromField);
			FieldWrapper field_2 = getFieldById(new StringBuffer(String.valueOf(one2oneWra.refModelId)).append(".").append(one2oneWra.toField).toString());
			if(field_1!=null && field_2!=null && field_1.isPK() && field_2.isPK()){
				one2oneWra.primaryKeyRelated = true;
			}
		}
	}

	/**
	 * 解析 One2MultiRef 节点对应的表
	 * @throws Exception
	 */
	private void parseOne2MultiNode() throws Exception{
		List childsNode  = xmlNode.findChild("TableModel").getChilds();
		
		for(int i=0;i<childsNode.size();i++){
			XMLNode node = (XMLNode)childsNode.get(i);
			if(node.getNodeName().equals("One2MultiRef")){
				One2MultiWrapper one2multiWra = new One2MultiWrapper();
				
				String refModelId = node.getAttrValue("refModelId");
				if(refModelId != null){
					one2multiWra.refModelId = refModelId;					
				}

				String fromField = node.getAttrValue("fromField");
				if(fromField != null){
					one2multiWra.fromField = fromField;					
				}
				String toField = node.getAttrValue("toField");
				if(toField != null){
					one2multiWra.toField = toField;					
				}

				// 设置子表相对于 designFiles/tables/ 目录的路径
				IFile refModelFile = searchRefModel(this.modelFile.getParent(), refModelId);
				// Keeps the folder path after "designFiles/tables/". For example,
				// ".../designFiles/tables/sales/order" gives "sales/order".
				String subPath = refModelFile.getParent().getLocation().toString();
				subPath =subPath.substring(subPath.indexOf("designFiles/tables/")+ "designFiles/tables/".length());
				one2multiWra.subPath = subPath;
				XMLNode one2multiTableNode = loadXMLContent(refModelFile.getLocation().toOSString());
				isPrimaryTable = false;
				// The parent keeps its own prefixed copy of the child's fields. The child wrapper
				// below parses the same node again with unprefixed ids.
				List list = parseFieldNode(one2multiTableNode);
				one2multiWra.fieldsList = list;
				
				// 移除子表中的关联节点，子模型不再解析其关联表
				Vector childs = one2multiTableNode.getChild("TableModel").getChilds();
				// The child's reference elements are removed from its node before the child
				// wrapper is initialized on that node.
				for(int j=0;j<childs.size();j++){
					XMLNode aNode = (XMLNode)childs.get(j);
					if("One2OneRef".equals(aNode.getNodeName())){
						one2multiTableNode.getChild("TableModel").remove(aNode);
					}else if("One2MultiRef".equals(aNode.getNodeName())){
						one2multiTableNode.getChild("TableModel").remove(aNode);
					}
				}
				
				// The child is built from the already loaded node, and its model file is set
				// before initial runs. The relation settings are applied afterward, because
				// initial does not touch them.
				TableModelWrapper childModel = new TableModelWrapper(one2multiTableNode);
				childModel.setModelFile(refModelFile);
				childModel.initial();
				
				childModel.setRelatedField(one2multiWra.toField);
				childModel.setPrimaryRelatedField(one2multiWra.fromField);
				childModel.setPrimaryTableName(this.tableId);
				
				one2multiWra.setModelWra(childModel);
				one2multiList.add(one2multiWra);
			}
		}
		
		// Same primary-key check as for one-to-one. Here getFieldById finds the prefixed child
		// field in one2multiList, which is filled by the loop above.
		for(int i=0;i<this.one2multiList.size();i++){
			One2MultiWrapper one2multiWra = (One2MultiWrapper)this.one2multiList.get(i);
			
			FieldWrapper field_1 = getFieldById(one2multiWra.fromField);
			FieldWrapper field_2 = getFieldById(new StringBuffer(String.valueOf(one2multiWra.refModelId))
					           						 .append(".")
					           						 .append(one2multiWra.toField)
					           						 .toString());
			if(field_1!=null && 
					field_2!=null && 
					field_1.isPK() && 
					field_2.isPK()){				
				one2multiWra.primaryKeyRelated = true;
			}
		}		
	}
	
	/**
	 * 取得 modelFile 所在project 下的相关的模型文件
	 * @param parent
	 * @param refModelId
	 * @return 
	 */
	public static IFile searchRefModel(IResource parent ,String refModelId){
		// Returns null once the walk reaches a resource that is not a folder, such as the project
		// itself.
		if(parent instanceof IFolder == false) return null;
		IFolder pFolder = (IFolder)parent;
		// On reaching a folder named "tables", the search switches from walking up to a recursive
		// search down through that folder's subfolders.
		if("tables".equals(pFolder.getName())) {
			return searchRefModel2(pFolder, refModelId);
		}
		// Looks for "<refModelId>.table" directly in this folder, then repeats in each ancestor
		// folder until a match or a "tables" folder is reached.
		IResource res =  pFolder.findMember( new StringBuffer(String.valueOf(refModelId)).append(".table").toString());
		if(res == null){
			res = searchRefModel(pFolder.getParent(), refModelId);
		}
		return (IFile)res;
	}
	/**
	 * 在指定目录及其子目录中递归查找模型文件
	 * @param parent
	 * @param refModelId
	 * @return
	 */
	private static IFile searchRefModel2(IResource parent , String refModelId){
		if(parent instanceof IFolder == false) return null;
		IFolder pFolder = (IFolder)parent;

		// A direct member wins before any subfolder is searched.
		IResource res =  pFolder.findMember( new StringBuffer(String.valueOf(refModelId)).append(".table").toString());
		if(res != null){ return (IFile)res;}
		
		// Subfolders are searched depth first in members() order, and the first match found is
		// returned. A CoreException while listing members ends the search in that folder with
		// null.
		try {
			IResource[] resources = pFolder.members();
			for(int i=0;i<resources.length;i++){
				if(resources[i] instanceof IFolder){
					IFile retFile = searchRefModel2(resources[i], refModelId);
					if(retFile != null){
						return retFile;
					}
				}
			}
		} catch (CoreException e) {
		}
		return null;
	}
	/**
	 * 取得模型文件对应的 XMLNode
	 * @param file
	 * @return XMLNode
	 */
	public XMLNode loadXMLContent(String file) throws Exception{
		// The XMLElementObjectMaker makes the loader return an XMLNode tree, which the cast relies
		// on.
		XMLLoader xmlLoader =  new XMLLoader ();
		xmlLoader.addObjectMaker( new XMLElementObjectMaker() );
		XMLNode node = (XMLNode) xmlLoader .loadXMLFile(file);
		return node;
	}
	/**
	 * 取得表的名称
	 * @return
	 */
	public String getDbTableName() {
		return dbTableName;
	}

	/**
	 * 取得当前模型的字段元素信息
	 * @return 
	 */
	public List getFieldsList() {
		return this.fieldsList;
	}
	/**
	 * 表操作权限
	 * @return
	 */
	public Map getRecordRestrict() {
		return recordRestrict;
	}
	/**
	 * 取得表名称说明
	 * @return
	 */
	public String getTableCnname() {
		// Gives an empty string instead of null when the model has no cnname attribute.
		if(tableCnname == null){
			return "";
		}
		return tableCnname;
	}
	/**
	 * 取得表 id
	 * @return
	 */
	public String getTableId() {
		return tableId;
	}
	/**
	 * 取得  Element类型节点
	 * @return XMLNode
	 */
	public XMLNode getXmlNode() {
		return xmlNode;
	}
	/**
	 * 取得相绑定的一对多表的列表
	 * @return
	 */
	public List getOne2multiList() {
		return one2multiList;
	}

	/**
	 * 取得相绑定的一对一表的列表
	 * @return
	 */
	public List getOne2oneList() {
		return one2oneList;
	}

	/**
	 * 表每页大小
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 表过否分页标志
	 * @return
	 */
	public boolean isPaged() {
		return isPaged;
	}
	/**
	 * 取得模型文件
	 * @return
	 */
	public IFile getModelFile() {
		return modelFile;
	}
	/**
	 * 取得表查询条件字段
	 * @return
	 */
	public List getConditionFields() {
		return conditionFields;
	}
	/**
	 * 取得表指定的过滤字段
	 * @return
	 */
	public List getFilterFields() {
		return filterFields;
	}
	/**
	 * 取得表的操作权限
	 * @return
	 */
	public boolean getRecordRestrict(String key) {
		// Only the stored string "true" counts; a missing key or an absent RecordRestrict element
		// yields false.
		String value = (String)recordRestrict.get(key);
		if("true".equals(value)){
			return true;
		}
		return false;
	}
	/**
	 * 取得表的说明信息
	 * @return
	 */
	public String getTableInfo() {
		if(tableInfo == null){
			return "";
		}
		return tableInfo;
	}
	/**
	 * 过滤字段数
	 * @return
	 */
	public int getFilterFieldsSize() {
		return filterFields.size();
	}
	/**
	 * 查询条件字段数
	 * @return
	 */
	public int getConditionFieldsSize(){
		return conditionFields.size();
	}
	/**
	 * 取得当前表主键字段的 id 列表
	 * @return
	 */
	public List getPks(){
		List list = new ArrayList();
		// Only this model's own fields are checked, not those of related models, and the ids are
		// returned in field order.
		for(int i=0;i<this.fieldsList.size();i++){
			FieldWrapper fieldWra = (FieldWrapper)fieldsList.get(i);
			if(fieldWra.isPK()){
				list.add(fieldWra.getId());
			}
		}	
		return list;
	}
	public String getPkString(){
		String pkString = "";
		for(int i=0;i<this.fieldsList.size();i++){
			FieldWrapper fieldWra = (FieldWrapper)fieldsList.get(i);
			if(fieldWra.isPK()){
				pkString += new StringBuffer("'").append(fieldWra.getId()).append("',").toString();
			}
		}	
		// 没有主键时不存在末尾的逗号
		if(pkString.lastIndexOf(",") != -1){
			// For primary keys "a" and "b", the loop builds "'a','b'," and the cut leaves
			// "'a','b'".
			pkString = pkString.substring(0, pkString.lastIndexOf(","));
		}
		return pkString;
	}

	/**
	 * 取得表的指定字段
	 * @param id
	 * @return
	 */
	public FieldWrapper getFieldById(String id){
		// The id must not be null, because it is the receiver of equals.
		FieldWrapper wra = null;
		
		// Search order is own fields, then each one-to-one model, then each one-to-many model; the
		// first match wins and null means not found. Related fields match only by their prefixed
		// ids.
		for(int i=0;i<this.fieldsList.size();i++){
			FieldWrapper fieldWra = (FieldWrapper)fieldsList.get(i);
			if(id.equals(fieldWra.getId())){
				wra = fieldWra;
				break;
			}
		}
		if(wra == null && one2oneList.size()>0){
			for(int i=0;i<one2oneList.size();i++){
				One2OneWrapper one2oneWra = (One2OneWrapper)one2oneList.get(i);
				List fieldsList = one2oneWra.getFieldsList();
				for(int j=0;j<fieldsList.size();j++){
					FieldWrapper fieldWra = (FieldWrapper)fieldsList.get(j);
					if(id.equals(fieldWra.getId())){
						wra = fieldWra;
						break;
					}
				}
				if(wra != null){
					break;
				}
			}
		}
		if(wra == null && one2multiList.size()>0){
			for(int i=0;i<one2multiList.size();i++){
				One2MultiWrapper one2multiWra = (One2MultiWrapper)one2multiList.get(i);
				List fieldsList = one2multiWra.getFieldsList();
				for(int j=0;j<fieldsList.size();j++){
					FieldWrapper fieldWra = (FieldWrapper)fieldsList.get(j);
					if(id.equals(fieldWra.getId())){
						wra = fieldWra;
						break;
					}
				}
				if(wra != null){
					break;
				}
			}
		}
		return wra;
	}
	public String getRelatedField() {
		return relatedField;
	}
	public void setRelatedField(String relatedField) {
		this.relatedField = relatedField;
	}
	public String getPrimaryRelatedField() {
		return primaryRelatedField;
	}
	public void setPrimaryRelatedField(String primaryRelatedField) {
		this.primaryRelatedField = primaryRelatedField;
	}
	public String getPrimaryTableName() {
		return primaryTableName;
	}
	public void setPrimaryTableName(String primaryTableName) {
		this.primaryTableName = primaryTableName;
	}
	public String getOrderString() {
		return orderString;
	}
	public void setOrderString(String orderString) {
		this.orderString = orderString;
	}
	public boolean isFK4one2one(FieldWrapper fieldWra){
		// A primary-key field never counts. Any other field counts when its id equals the
		// fromField of a one-to-one relation.
		if(fieldWra.isPK())return false;
		String id =fieldWra.getId();
		for(int i=0;i<one2oneList.size();i++){
			One2OneWrapper oneWra = (One2OneWrapper)one2oneList.get(i);
			String fromField = oneWra.getFromField();
			if(id.equals(fromField)){
				return true;
			}
		}
		return false;
	}
	public boolean isCommitWay() {
		return commitWay;
	}
	public void setCommitWay(String commitWay) {
		if("true".equals(commitWay)){
			this.commitWay = true;
		}else{
			this.commitWay = false;
		}
	}
	/**
	 *  设置子表的主键对应的表为自己
	 */
	public void setChildTableName2Field(){
		// Updates the fields held by each child wrapper, with unprefixed ids, not the prefixed
		// copies stored in the relation's own field list.
		for(int i=0;i<this.one2multiList.size();i++){
			One2MultiWrapper one2multiWra = (One2MultiWrapper)this.one2multiList.get(i);
			TableModelWrapper childModel = one2multiWra.getModelWra();
			for(int k=0;k<childModel.fieldsList.size();k++){
				FieldWrapper fieldWra = (FieldWrapper)childModel.fieldsList.get(k);
				fieldWra.setPrimaryTableName(this.tableId);
			}
		}
	}
	/**
	 * 主键排除过滤字段的主键字段
	 * @return
	 */
	public List getPKOutFilter(){
		List returnList = new ArrayList();
		List pkList = getPks();
		
		// Returns FieldWrapper objects, not ids. When there are no filter fields or no primary
		// keys, the result is empty rather than all keys.
		if(filterFields.size() > 0 && pkList.size() >0){
			for(int i=0;i<pkList.size();i++){
				String pk = (String)pkList.get(i);
				String returnPk = null;
				for(int j=0;j<filterFields.size();j++){
					String filter = (String)filterFields.get(j);
					if(pk.equals(filter)){
						returnPk = pk;
						break;
					}
				}
				if(returnPk == null){
					FieldWrapper pkWra = getFieldById(pk);
					returnList.add(pkWra);
				}
			}	
			return returnList;
		}
		return returnList;
	}
	/**
	 * 工作流标志
	 * @return
	 */
	public boolean isWorkFlow() {
		return workFlow;
	}
	public void setWorkFlow(boolean workFlow) {
		this.workFlow = workFlow;
	}

	/**
	 * 取得过滤的字段字符串
	 * @return
	 */
	public String getFilterFieldStr() {
		return filterFieldStr;
	}
	
	/**
	 * 取得排序字段字符串
	 * @return
	 */
	public String getOrderFieldStr() {
		return orderFieldStr;
	}

	private void setModelFile(IFile file){
		modelFile = file;
	}
	
	/**
	 * Filled by initial from condition fields that carry "%", one "id:mode;" entry each, and empty
	 * when there are none.
	 */
	public  String getBlurColumns(){
		return blurColumns;
	}
}
