/*
 * Ant task that renders Velocity templates against a table model and writes the results into the
 * Eclipse project. Ant fills the property, template-file and ref-file lists through the create
 * methods, and it sets options through the setters. execute initialises the engine and builds one
 * VelocityContext holding the encodings, the Ant property values, the table model, the package
 * name and a JSP tag builder. It runs every template file once. It then runs every ref-file
 * template once for each one-to-many related table, with that table's model and its own target
 * name. runTemplet decides for each file whether to create the target, merge user code into it,
 * overwrite it or skip it.
 */
package com.obmerex.ide.ant;

import com.obmerex.emp.ide.table.One2MultiWrapper;
import com.obmerex.emp.ide.table.TableModelWrapper;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.jsp.JspTagBuilder;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 *用于从velocity模板生成代码
 *--加入用户标注的功能
 */
public class VelocityTask extends CommonTask implements BuildProblemReporter{

	//用于存放"字段列表"
	private Vector properties = new Vector();
	//用于存放模板执行后生成的文件
	private Vector items = new Vector();
	//用于存放明细表模板执行后生成的文件
	private Vector refItems = new Vector();

	//Model文件名，相对于项目
	private String modelFile = null;
	//生成文件的目标子目录
    private String subPath = null;
    /**
     * Only the exact string "true" makes execute call setChildTableName2Field on the model; null
     * or any other value leaves the model as loaded.
     */
    private String commitWay = null;
    
    /**
     * Starts relative to the project; initVelocity replaces it with the folder's file-system
     * location when that lookup succeeds, and the result becomes the Velocity template root.
     */
    private String templetPath = "designFiles/.templets";
    //模板的输入编码
    private String inputEncoding = "GB18030";
    //输出的目标文件的编码
	private String outputEncoding = "GB18030";
	
	/**
	 * Copies outputEncoding's initial value; the Java encoding is never changed afterwards, while
	 * xmlEncoding and jspEncoding may be replaced from project settings in initVelocity.
	 */
	private String javaEncoding = outputEncoding;
	private String xmlEncoding = outputEncoding;
	private String jspEncoding = "GBK";
	
	//当前项目对象
	private IProject project = null;
	
	//velocity引擎
	private VelocityEngine engine = null;
	
	/**
	 * Ant calls a create method for each nested element and sets its attributes on the returned
	 * object afterwards, so the list already holds the object Ant goes on to fill.
	 */
	public TempletProperty createTempletProperty() {
    	TempletProperty property = new TempletProperty();
    	properties.add(property);
    	return property;
    }
    public TempletFile createTempletFile(){
    	TempletFile file = new TempletFile();
    	items.add(file);
    	return file;
    }
    /**
     * Returns a TempletRefFile typed as TempletFile; execute casts entries of refItems back and
     * clones them for each related table.
     */
    public TempletFile createTempletRefFile(){
    	TempletRefFile file = new TempletRefFile();
    	refItems.add(file);
    	return file;
    }
	/**
	 * @param modelFile The model to set.
	 */
	public void setModelFile(String modelFile) {
		this.modelFile = modelFile;
	}
	/**
	 * @param subPath The subPath to set.
	 */
	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}
	/**
	 * @param inputEncoding The inputEncoding to set.
	 */
	public void setInputEncoding(String inputEncoding) {
		// A null or blank value is ignored, so the GB18030 default stays.
		if(inputEncoding!=null && inputEncoding.trim().length()>0){
			this.inputEncoding = inputEncoding;
		}
	}
	
	////////////////////////////////////////////Execute////////////////////////////////////////////
	public void execute() {
		try{
			//取得当前Eclipse项目
			project = getEclipseProject();
			
			//初始化velocity，设置编码方式
			initVelocity();
			
			//设置模板默认编码
			VelocityContext context = new VelocityContext();
			// Templates read the encodings under these keys, for example to write them into
			// generated headers.
			context.put("outputEncode",outputEncoding);
			context.put("javaEncode",javaEncoding);
			context.put("xmlEncode",xmlEncoding);
			context.put("jspEncode",jspEncoding);
			
			//设置字段列表
			for(int i=0;i<properties.size();i++){
				TempletProperty property = (TempletProperty)properties.elementAt(i);
				// A declared property's id serves both as the Ant property name and as the context
				// key.
				String value = getProject().getProperty(property.id);
				context.put(property.id,value);	
			}
			
			//设置模型文件
			IFile modelFile = project.getFile(this.modelFile);
			// A missing model opens an error dialog and ends the task without a BuildException, so
			// no template runs.
			if(!modelFile.exists()){
				MessageDialog.openError(null,"模型文件读取错误","表模型文件："+modelFile.getLocation()+"不存在！");
				return;
			}
			TableModelWrapper tableModel = TableModelWrapper.getModelWraInstance(modelFile);
			
			
			if("true".equals(commitWay)){
					tableModel.setChildTableName2Field();
			}
			context.put("TableModel",tableModel);
			context.put("subPath",subPath);
			
			// subPath must be set; "com/acme/web" becomes the package "com.acme.web".
			String packageName = subPath.replace('/','.');
			context.put("packageName",packageName);
			
			//jsp生成工具实例初始化
			String tagFile = "designFiles/commons/jspTagGenerator.xml";
			// The tag generator definition sits at a fixed path in the project and is passed to
			// loadXMLContent as a file-system path.
			tagFile = project.getFile(tagFile).getLocation().toString();
			XMLNode tagNode = loadXMLContent(tagFile);
			JspTagBuilder tagBuilder = JspTagBuilder.getInstance(project,tagNode);
			context.put("JspBuilder",tagBuilder);
			
			// The main templates run first, while TableModel still holds the main table.
			for(int i=0;i<items.size();i++){
				TempletFile file = (TempletFile)items.elementAt(i);
				runTemplet(file, context);
			}
			
			List refTables = tableModel.getOne2multiList();
			for(int i=0;i<refTables.size();i++){
				One2MultiWrapper ref = (One2MultiWrapper)refTables.get(i);
				TableModelWrapper refTable = ref.getModelWra(); 
				// The one context is reused, and TableModel is overwritten for each related table
				// without being restored.
				context.put("TableModel",refTable);
				for(int j=0;j<refItems.size();j++){
					TempletRefFile reffile = (TempletRefFile)refItems.elementAt(j);
					// The clone keeps the shared ref-file's placeholders intact for the next
					// table. "${RefId}Form.jsp" becomes "#_RefId_Form.jsp" and, for table id
					// "ORDER", "ORDERForm.jsp". replaceAll gives '$' and '\' in the inserted value
					// their regex-replacement meaning.
					reffile = (TempletRefFile)reffile.clone();
					reffile.tofile = reffile.tofile.replace('$','#');
					reffile.tofile = reffile.tofile.replace('{','_');
					reffile.tofile = reffile.tofile.replace('}','_');
					reffile.tofile = reffile.tofile.replaceAll("#_RefId_",refTable.getTableId());
					reffile.tofile = reffile.tofile.replaceAll("#_refId_",refTable.getTableId().toLowerCase());
					reffile.tofile = reffile.tofile.replaceAll("#_refPath_",ref.subPath);
					runTemplet(reffile, context);
				}
			}

		}catch (Exception ex){
			// Any exception stops all remaining templates and fails the task.
			ex.printStackTrace();
			throw new BuildException(ex);
		}
	}
	
	//执行模板
	public void runTemplet(TempletFile file,VelocityContext context) throws IOException{
		//判断输出文件的编码
		String templetEncode = outputEncoding;
		// The encoding is chosen by how the template id ends: "java", "xml" or "jsp", and
		// otherwise outputEncoding. The ".vm" suffix is added only when the template is loaded,
		// and the same encoding turns the output into bytes below.
		if(file.templetId.endsWith("java")){
			templetEncode = javaEncoding;
		}else if(file.templetId.endsWith("xml")){
			templetEncode = xmlEncoding;
		}else if( file.templetId.endsWith("jsp")){
					templetEncode = jspEncoding;
		}
		//设置输出文件的编码方式
		engine.setProperty("output.encoding",templetEncode);
		
		Template template = null;
		// A failed load is only printed; the template then stays null, so the merge below throws,
		// the problem is reported, and this file is skipped.
		try {
			//设置要执行的模板
			template = engine.getTemplate(file.templetId + ".vm");
		} catch( ResourceNotFoundException e ) {
			e.printStackTrace();
		} catch( ParseErrorException e ) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		StringWriter stringWriter = new StringWriter();
		try {
			//执行模板，生成目标文件
			template.merge(context,stringWriter);
			System.out.println(stringWriter.toString());
		}catch (Exception e){
			reportProblem( 2,"","",file.tofile ,e);
			toConsole(new StringBuffer("\"")
			.append(file.tofile)
			.append("\" is added failed.").toString());
			return;
		}
		String content = stringWriter.toString();

		//模板编译完后，在目标位置生成目录
		BuildTask.makeFolder(getEclipseProject(),file.tofile);
		
		// The target's absolute path is the project location, then "/", then the tofile value
		// relative to the project.
		String fileName = new StringBuffer(getEclipseProject().getLocation().toOSString())
		.append("/").append(file.tofile).toString();
        // 如果目标文件不存在，直接将生成结果写入
		File f = new File( fileName );
		// A new target is always written in full, whatever writeType says.
		if (!f.exists()) {
			f.createNewFile();
			toConsole(new StringBuffer("\"")
			.append(file.tofile)
			.append("\" is added.").toString());
			
			FileOutputStream fo = new FileOutputStream(fileName);
			fo.write(content.getBytes(templetEncode));
			fo.close();
		}else if("AUTOMERGE".equals(file.writeType)){
			//自动合并
			content = convert(content,fileName,templetEncode);
			FileOutputStream fo = new FileOutputStream(fileName);
			fo.write(content.getBytes(templetEncode));
			fo.close();
			toConsole(new StringBuffer("\"")
			.append(file.tofile)
			.append("\" is automerged.").toString());
		}else if("OVERWRITE".equals(file.writeType)){
			FileOutputStream fo = new FileOutputStream(fileName);
			fo.write(content.getBytes(templetEncode));
			fo.close();
			toConsole(new StringBuffer("\"")
			.append(file.tofile)
			.append("\" is overwrited.").toString());
		}else if("SKIP".equals(file.writeType)){
			toConsole(new StringBuffer("\"")
			.append(file.tofile)
			.append("\" is skiped.").toString());
		}
		
	}
	//以自动合并方式生成目标文件
	private String convert(String target,String fileName,String encoding) throws IOException{
		// The XML marker pair and the Java-comment marker pair are merged independently, XML
		// first, and they must match character for character.
		String usercode_begin_xml = "<!--user code begin-->";
		String usercode_end_xml = "<!--user code end-->";
		String usercode_begin_java = "/*--user code begin--*/";
		String usercode_end_java = "/*--user code end--*/";
		
		
		
		// The whole file is read and decoded with the encoding it is written in.
		String source = new String(Files.readAllBytes(new File(fileName).toPath()), encoding);
		
		//如果模板生成的目标代码与原文件中的相同，那么不进行合并操作
		if(target.equals(source)){
			return target;
		}
		//xml文件中的用户定制片段
		target = replaceUserCode(target, source, usercode_begin_xml, usercode_end_xml);
		//java文件中的用户定制片段
		target = replaceUserCode(target, source, usercode_begin_java, usercode_end_java);
		
		return target;
	}
	//将目标中的用户片段从源文件中直接调出来
	private String replaceUserCode(String target,String source,String beginTag,String endTag){
		// Blocks pair up by order: the nth begin marker in the target receives the text between
		// the nth pair of markers in the source. For example, "begin-->X<!--user" in the target
		// and "begin-->Y<!--user" in the source give "begin-->Y<!--user".
		try {
			//用于计数
			int index = 0;
			//用于保存目标文件中用户定制代码段的开始和结束位置
			int target_usercode_begin = 0;
			int target_usercode_end = 0;
			//用于保存源文件中用户定制代码段的开始和结束位置
			int source_usercode_begin = 0;
			int source_usercode_end = 0;
			//保存后的用户定制代码段
			String segment = "";

			// The test is > 0, so markers that sit at index 0 do not count, and then the target is
			// returned unmerged.
			if(target.indexOf(beginTag)>0 && target.indexOf(endTag)>0){
				//循环将源文件中的用户代码合并到目标文件中
				index = target.indexOf(beginTag, target_usercode_begin);
				while (index != -1){
					//计算每段用户定制代码，放到目标Xml文件的同样位置
					target_usercode_begin = index + beginTag.length();
					target_usercode_end = target.indexOf(endTag,target_usercode_begin);
					
					// source_usercode_begin continues from the previous block's content start, so
					// each search finds the next begin marker in the source.
					source_usercode_begin = source.indexOf(beginTag, source_usercode_begin);
					// Fewer blocks in the source, or a missing end marker there, ends in the catch
					// below, which returns the whole existing file.
					if (source_usercode_begin == -1)
						throw new IndexOutOfBoundsException(beginTag);
					source_usercode_begin += beginTag.length(); 
					source_usercode_end = source.indexOf(endTag,source_usercode_begin);
					
					segment = source.substring(source_usercode_begin, source_usercode_end);
					target = target.substring(0, target_usercode_begin) + segment + target.substring(target_usercode_end);
					
					// The search resumes after the inserted segment and its end marker, because
					// the segment's length can differ from the generated placeholder's.
					target_usercode_begin = target_usercode_begin + segment.length() + endTag.length();
					index = target.indexOf(beginTag, target_usercode_begin);
				}
				return target;
			}else{
				return target;
			}
		}catch (Exception ex){
				// Returning source means the target file keeps its current text unchanged.
				toConsole("----目标文件标注被破坏，返回目标文件内容.");
				return source;
		}
	}
	
	//velocity的初始化
	private void initVelocity() throws Exception{
		try{			
			// If the project settings cannot be read, the defaults stay: GB18030 for XML and GBK
			// for JSP.
			IDEProjectSettings prjSettings = new IDEProjectSettings(getEclipseProject());
			jspEncoding = prjSettings.getJSPEncoding();
			xmlEncoding = prjSettings.getXMLEncoding();
		}catch(Exception ex){
		}
		try{
			IFolder folder = getEclipseProject().getFolder(templetPath);
			templetPath=folder.getLocation().toString();
		}catch(Exception ex){
		}
		//设置模板的根路径
		Properties vProp = new Properties();
		// Template ids are resolved against this root, so "dao_java" loads "<root>/dao_java.vm".
		vProp.setProperty("file.resource.loader.path",templetPath);
		
		vProp.setProperty("input.encoding",inputEncoding);
		vProp.setProperty("output.encoding",outputEncoding);
		
		//初始化Velocity引擎
		engine = new VelocityEngine(vProp);
	}

	private void processJoinedTable(XMLNode tableModel,String tableFilePath) {
		String refTablePath;
		XMLNode refNode;
		String relatedColumn;
		boolean isPrincipal;
		tableFilePath = tableFilePath.substring(0,tableFilePath
				.lastIndexOf("\\"));
		for (int i = 0; i < tableModel.getChild("table").getChilds().size(); i++) {
			isPrincipal = false;
			relatedColumn = null;

			refNode = (XMLNode) tableModel.getChild("table").getChilds().elementAt(
					i);
			if ("refTable".equals(refNode.getNodeName())) {
				if ("true".equals(refNode.getAttrValue("isPrincipal"))) {
					isPrincipal = true;
				} else {
					relatedColumn = refNode.getAttrValue("relatedColumn");
				}

				refTablePath = new StringBuffer(tableFilePath).append("\\")
						.append(refNode.getAttrValue("refId")).append(".xml")
						.toString();
				try {
					refNode = loadXMLContent(refTablePath);
					for (int j = 0; j < refNode.getChild("table").getChilds()
							.size(); j++) {
						XMLNode column = (XMLNode) refNode.getChild("table").getChilds()
								.elementAt(j);

						if (isPrincipal && "op".equals(column.getNodeName())) {
							tableModel.getChild("table").add(column);

						} else if ("column".equals(column.getNodeName())) {
							if (tableModel.getChild("table").findChildNode("column", column
									.getAttrValue("id")) != null) {
								continue;
							}

							if (isPrincipal) {
								column.setAttrValue("isPrincipal", "true");
							} else if (relatedColumn != null
									&& relatedColumn
											.equals(column.getAttrValue("id"))) {
								continue;
							}
							tableModel.getChild("table").add(column);
						}
					}
				} catch (Exception e) {
					toConsole(new StringBuffer("Failed to load File:").append(
							refTablePath).toString());
				}
			}
		}
	}

	/**
	 * Cuts processedFile down to the part after its last backslash or slash, so "web/g1/a.jsp"
	 * becomes "a.jsp". The exception is printed only when a file name and an exception are both
	 * present, while msgID is always printed, even when empty.
	 */
	public final void reportProblem(int severity, String msgID, String location, String processedFile, Exception e) {
		if( processedFile != null && processedFile.length() > 0 ) {
			if (e != null) {
				if (processedFile.indexOf("\\") != -1) processedFile = processedFile.substring(processedFile.lastIndexOf("\\") + 1);
				if (processedFile.indexOf("/") != -1) processedFile = processedFile.substring(processedFile.lastIndexOf("/") + 1);
				toConsole(new StringBuffer("\n[").append(processedFile).append("] found:").append(e.toString()).toString());
			}
		}
		toConsole(msgID);
	}

	public final void reportProblem(int severity, String msgID,
			String location) {
		
	}
	/**
	 * @return Returns the commitWay.
	 */
	public String getCommitWay() {
		return commitWay;
	}
	/**
	 * @param commitWay The commitWay to set.
	 */
	public void setCommitWay(String commitWay) {
		this.commitWay = commitWay;
	}
}
