/*
 * Generates files from Velocity templates driven by a table model file, as an Ant task. Ant builds
 * nested TempletProperty, TempletFile and TempletRefFile elements through the create methods, and
 * sets modelFile, subPath and commitWay. execute then sets up the engine and fills one shared
 * VelocityContext with encodings, Ant property values, the table model, the package name and a JSP
 * tag builder, and runs each template through runTemplet. For every one-to-many child table it
 * swaps the context's TableModel and runs each reference template with its output path rewritten.
 * runTemplet creates, overwrites, skips or merges the output; merging keeps the user-code blocks
 * of the existing file.
 */
package com.obmerex.ide.ant;

import com.obmerex.emp.ide.table.One2MultiWrapper;
import com.obmerex.emp.ide.table.TableModelWrapper;
import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.builder.jsp.JspTagBuilder;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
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

public class VelocityTask extends CommonTask implements BuildProblemReporter{


	/**
	 * Each property's id is looked up as an Ant project property, and the value is put into the
	 * context under the same id.
	 */
	private Vector properties = new Vector();
	/**
	 * These templates run once against the main table model.
	 */
	private Vector items = new Vector();
	/**
	 * Each entry is run once per child table, through a cloned copy whose output path is
	 * rewritten.
	 */
	private Vector refItems = new Vector(); //表关联文件信息列表
	private String modelFile = null;
	private String subPath = null;
	/**
	 * Only the exact string "true" makes execute call setChildTableName2Field.
	 */
	private String commitWay = null;


	private String templetPath = "designFiles/.templets"; //模板默认路径
	private String inputEncoding = "UTF-8";    //vm文件输入编码
	private String outputEncoding = "UTF-8";   //生成文件输出编码
	/**
	 * Copies outputEncoding at construction, so it is "UTF-8"; unlike xmlEncoding and jspEncoding,
	 * initVelocity never replaces it.
	 */
	private String javaEncoding   = outputEncoding ; //生产java的编码
	private String xmlEncoding  = outputEncoding ;   //生产xml的编码
	private String jspEncoding  = "UTF-8" ;          //生产jsp的编码
	private IProject project =null;

	private VelocityEngine engine = null;
	/**
	 * runTemplet sets this just before convert, so the existing file is decoded with the same
	 * encoding the new output is written in.
	 */
	private String mergeEncoding = outputEncoding; //自动合并时读取已有文件的编码
	
	/**
	 * Ant calls this for each nested property element and fills in the returned object after it is
	 * already in the list.
	 */
	public TempletProperty createTempletProperty() {
		TempletProperty property = new TempletProperty();
		properties.add(property);
		return property;
	}

	
	public TempletFile createTempletFile() {
		TempletFile file = new TempletFile();
		items.add(file);
		return file;
	}

    //表关联属性设置（点开表关联文件）
	
	public TempletFile createTempletRefFile()   {
		// The declared return type is TempletFile, but the object is a TempletRefFile, which
		// execute casts back.
		TempletRefFile file = new TempletRefFile();
		refItems.add(file);
		return file;
	}


	public void setModelFile(String modelFile){
		this.modelFile = modelFile;
	}

	public void setSubPath(String subPath){
		this.subPath = subPath;
	}

	public void execute (){

		project = getEclipseProject();

		// This must run before any runTemplet call, since it creates the engine and loads the
		// project's JSP and XML encodings that are put into the context next.
		initVelocity();
		//提供给ant文件不同属性
		VelocityContext context = new VelocityContext();
		//提供给模板文件生成的编码属性
		context.put("outputEncode",outputEncoding);
		context.put("javaEncode",javaEncoding);
		context.put("xmlEncode",xmlEncoding);
		context.put("jspEncode",jspEncoding);

		for(int i=0;i<properties.size();i++) {
			TempletProperty property = (TempletProperty)properties.elementAt(i);
			// A property missing from the Ant project puts null under its id.
			String value = getProject().getProperty(property.id);
			context.put(property.id,value);
		}
		IFile modelF = project.getFile(this.modelFile);

		// A missing model file only shows an error dialog; nothing is generated and the build does
		// not fail.
		if(!modelF.exists()) {
			String message = "表模型文件："+modelF.getLocation()+"不存在！";
			MessageDialog.openError(null, "模型文件读取错误", message);
		}else
			try {
				TableModelWrapper modelW = TableModelWrapper.getModelWraInstance(modelF);
				//提交方式为'按结构提交'时，设置表格中模板替换字字段。（#_TableName_key#）
				if("true".equals(this.commitWay))
					modelW.setChildTableName2Field();
				//以表模型实例化TableModelWrapper
				context.put("TableModel",modelW);
				context.put("subPath",subPath);

				// For example, subPath "com/acme/web" gives "com.acme.web". A null subPath throws
				// here, which the catch below turns into a BuildException.
				String packageName = subPath.replace('/','.');
				context.put("packageName",packageName);
				// The JSP tag builder is configured from a fixed XML file inside the project.
				IFile propertyF = project.getFile("designFiles/commons/jspTagGenerator.xml");
				XMLNode propNode = loadXMLContent(propertyF.getLocation().toString());
				JspTagBuilder builder = JspTagBuilder.getInstance(project, propNode);
				context.put("JspBuilder",builder);
			    for(int i=0;i<items.size();i++) {
			    	TempletFile file = (TempletFile)items.elementAt(i);
			    	this.runTemplet(file,context);
			    }

			    //如果有子表，从子表开始生成关联文件。
			    List lists = modelW.getOne2multiList();
			    for(int i=0;i<lists.size();i++){
			    	One2MultiWrapper o2m = (One2MultiWrapper)lists.get(i);
			        TableModelWrapper mw = o2m.getModelWra();
			        // Replaces TableModel in the shared context, so each reference template sees
			        // the child table rather than the main one.
			        context.put("TableModel",mw);
			        for(int j=0;j<refItems.size();j++){
			        	TempletRefFile file = (TempletRefFile)refItems.elementAt(j);
            			// The entry is cloned because its tofile is rewritten below, and the
            			// configured entry must stay intact for the next child table.
            			file = (TempletRefFile)file.clone();
            			// Turns placeholders such as ${RefId} into #_RefId_, since replaceAll
            			// treats $, { and } as regex syntax. For example,
            			// "web/${refPath}/${RefId}.jsp" with table id "Order" and subPath "sales"
            			// becomes "web/sales/Order.jsp".
            			file.tofile = file.tofile.replace('$','#');
            			file.tofile = file.tofile.replace('{','_');
            			file.tofile = file.tofile.replace('}','_');
            			file.tofile = file.tofile.replaceAll("#_RefId_",mw.getTableId());
            			file.tofile = file.tofile.replaceAll("#_refId_",mw.getTableId().toLowerCase());
            			file.tofile =  file.tofile.replaceAll("#_refPath_",o2m.subPath);
            			this.runTemplet(file,context);
            		}

			    }

			}catch (Exception e) {
				e.printStackTrace();
				throw new BuildException(e);
			}

    
	}

	/**
	 * The encoding is chosen by the templetId suffix: "dao.java" uses javaEncoding, "x.xml" uses
	 * xmlEncoding, "p.jsp" uses jspEncoding, and anything else uses outputEncoding. The template
	 * read is templetId plus ".vm" under the template folder.
	 */
	public void runTemplet (TempletFile file, VelocityContext context)throws IOException{

		Template template = null;
		String templetEncode = outputEncoding;
		if (file.templetId.endsWith("java"))
			templetEncode = javaEncoding;
		else
		if (file.templetId.endsWith("xml"))
			templetEncode = xmlEncoding;
		else
		if (file.templetId.endsWith("jsp"))
			templetEncode = jspEncoding;

		// The output encoding is set on the shared engine before each template is fetched.
		engine.setProperty("output.encoding",templetEncode);
		// If lookup fails, the error is only printed and template stays null; the merge below then
		// throws, which is reported as a failed add.
		try {
			template = engine.getTemplate(file.templetId+".vm");
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		} catch (ParseErrorException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringWriter stringWriter = new StringWriter();
		try {
			template.merge(context,stringWriter);
			System.out.println(stringWriter.toString());
		} catch (Exception e) {
			// reportProblem prints the short file name with the exception, then the empty message.
			this.reportProblem(2,"","",file.tofile,e);
			toConsole("\""+file.tofile+"\" is added failed.");
			return;
		}
		String content = stringWriter.toString();
		BuildTask.makeFolder(getEclipseProject(),file.tofile);
        // tofile is taken relative to the Eclipse project's location on disk.
        String fileName = getEclipseProject().getLocation().toOSString()+"/"+file.tofile;
        File f = new File(fileName);
        // A new file is always written, whatever writeType is. For an existing file, writeType
        // decides; any value other than AUTOMERGE, OVERWRITE or SKIP, null included, leaves the
        // file untouched and prints nothing.
        if(!f.exists()){

        	f.createNewFile();
        toConsole("\""+file.tofile+"\" is added.");
        FileOutputStream fo = new FileOutputStream(fileName);
        fo.write(content.getBytes(templetEncode));
        fo.close();}else{

        	if("AUTOMERGE".equals(file.writeType)){
        		mergeEncoding = templetEncode;
        		// The merged text keeps the existing file's user-code blocks inside the freshly
        		// generated content.
        		content = convert(content,fileName);
        		FileOutputStream fo = new FileOutputStream(fileName);
        		fo.write(content.getBytes(templetEncode));
        		fo.close();
        		toConsole("\""+file.tofile+"\" is automerged.");}else if("OVERWRITE".equals(file.writeType)){

        			FileOutputStream fo = new FileOutputStream(fileName);
        			fo.write(content.getBytes(templetEncode));
        			fo.close();
        			toConsole("\""+file.tofile+"\" is overwrited.");}else
        				if("SKIP".equals(file.writeType)){
        					toConsole("\""+file.tofile+"\" is skiped.");
        				}
        }
    
	}

	/**
	 * Reads the whole existing file. available() only sizes the first buffer, and the loop reads
	 * until end of stream. Identical content is returned as is. Otherwise user-code blocks are
	 * carried over for XML-style markers first, then Java-style markers.
	 */
	private String convert(String target,String fileName) throws IOException{

		String usercode_begin_xml = "<!--user code begin-->";
		String usercode_end_xml = "<!--user code end-->";
		String usercode_begin_java =  "/*--user code begin--*/";
		String usercode_end_java =    "/*--user code end--*/";
		FileInputStream in = new FileInputStream(fileName);
		BufferedInputStream bin = new BufferedInputStream(in);
		byte[] bytes;
		try {
			int length = bin.available();
			ByteArrayOutputStream bout = new ByteArrayOutputStream(length);
			byte[] buf = new byte[4096];
			int n;
			while ((n = bin.read(buf)) != -1)
				bout.write(buf, 0, n);
			bytes = bout.toByteArray();
		} finally {
			bin.close();
		}
		// The existing file is decoded with the encoding it was written in (templetEncode).
		String source = new String(bytes, mergeEncoding);
		if(target.equals(source))
			return target;

		target = replaceUserCode(target,source,usercode_begin_xml,usercode_end_xml);
		target = replaceUserCode(target,source,usercode_begin_java,usercode_end_java);

		return target;
	}

	/**
	 * Fills each begin/end block in target, in order, with the body of the block at the same
	 * position in source. For example, target "a<!--user code begin--><!--user code end-->b" with
	 * source "x<!--user code begin-->KEEP<!--user code end-->y" gives "a<!--user code
	 * begin-->KEEP<!--user code end-->b".
	 */
	private String replaceUserCode(String target,String source,String beginTag,String endTag){

		try{
			int index = 0;
			int target_usercode_begin = 0;
			int target_usercode_end = 0;

			int source_usercode_begin = 0;
			int source_usercode_end = 0;

			String segment = "";

			// A tag missing from target, or found only at position 0, returns target unchanged.
			if(target.indexOf(beginTag)<=0 || target.indexOf(endTag)<=0)
				return target;

			index = target.indexOf(beginTag,target_usercode_begin);

			while (index != -1){


				// This now points just past the begin tag, where the block's body starts.
				target_usercode_begin = index + beginTag.length();



				target_usercode_end = target.indexOf(endTag,target_usercode_begin);

				// The search resumes from the previous source block, so the nth target block pairs
				// with the nth source block.
				source_usercode_begin = source.indexOf(beginTag, source_usercode_begin);
				if(source_usercode_begin == -1)
					throw new IndexOutOfBoundsException(beginTag);
				source_usercode_begin += beginTag.length();
				source_usercode_end = source.indexOf(endTag, source_usercode_begin);
				// If the existing file has fewer blocks, indexOf gives -1 and an exception is thrown.
				// The catch then keeps the existing file's content.
				segment = source.substring(source_usercode_begin,source_usercode_end);

				// Only the text between the tags is replaced; the tags themselves stay.
				target = target.substring(0,target_usercode_begin) + segment + target.substring(target_usercode_end);




				// Moves past the inserted segment and its end tag, so the next search can't find a
				// tag inside the copied text.
				target_usercode_begin = target_usercode_begin+segment.length()+endTag.length();

				index = target.indexOf(beginTag,target_usercode_begin);

			}



		}catch(Exception ex){
			this.toConsole("----目标文件标注被破坏，返回目标文件内容.");
			// On any mismatch, such as a missing end tag in either text, the whole existing file
			// is returned and the generated content is dropped.
			return source;
		}
		return target;
	}



	/**
	 * Failures in both blocks are ignored. If the engine isn't built, it stays null, and the first
	 * runTemplet call throws, which execute turns into a BuildException.
	 */
	private void initVelocity(){
		
		try{
		IDEProjectSettings prjSettings = new IDEProjectSettings(this.getEclipseProject());
		jspEncoding = prjSettings.getJSPEncoding();
		xmlEncoding = prjSettings.getXMLEncoding();
		}catch(Exception ex){}

		try {
            IFolder folder = getEclipseProject().getFolder(templetPath);
            // Replaced with an absolute path, because Velocity's file resource loader reads from
            // disk.
            templetPath = folder.getLocation().toString();

            Properties vProp = new Properties();
            vProp.setProperty("file.resource.loader.path",templetPath);
            vProp.setProperty("input.encoding",inputEncoding);
            vProp.setProperty("output.encoding",outputEncoding);

            engine = new VelocityEngine(vProp);

		}catch(Exception ex){}
	}

	/**
	 * Merges columns from referenced tables into tableModel's table node. Reference files sit in
	 * the same folder as the model, named refId plus ".xml". A principal table adds its op nodes,
	 * and its columns are marked isPrincipal. Other tables add their columns except relatedColumn.
	 * A column whose id already exists is skipped, and a file that fails to load is reported and
	 * skipped.
	 */
	private void processJoinedTable(XMLNode tableModel,String tableFilePath){
		// For example, "C:\p\tables\Order.xml" becomes "C:\p\tables". A path with no backslash
		// makes substring throw.
		tableFilePath = tableFilePath.substring(0,tableFilePath.lastIndexOf("\\"));
		for(int i = 0; i < tableModel.getChild("table").getChilds().size(); i++){
			boolean isPrincipal = false;         //维表标志
			String relatedColumn = null;         //关联字段
			XMLNode refNode = (XMLNode)tableModel.getChild("table").getChilds().elementAt(i);
			if("refTable".equals(refNode.getNodeName())){
				if("true".equals(refNode.getAttrValue("isPrincipal")))
					isPrincipal = true;
				else relatedColumn = refNode.getAttrValue("relatedColumn");

				String refTablePath = tableFilePath + "\\" +refNode.getAttrValue("refId") + ".xml";

				try{
					refNode = loadXMLContent(refTablePath);
					for(int j = 0; j < refNode.getChild("table").getChilds().size(); j++){
						XMLNode column = (XMLNode)refNode.getChild("table").getChilds().elementAt(j);

						if(isPrincipal && "op".equals(column.getNodeName()))
							tableModel.getChild("table").add(column);
						else if("column".equals(column.getNodeName())
								&& tableModel.getChild("table").findChildNode("column",column.getAttrValue("id")) == null){
							if(isPrincipal)
								column.setAttrValue("isPrincipal","true");
							else if(relatedColumn != null && relatedColumn.equals(column.getAttrValue("id")))
								continue;
							tableModel.getChild("table").add(column);
						}
					}
				}catch(Exception e){
					toConsole("Failed to load File:"+refTablePath);
				}
			}
		}
	}

	/**
	 * The exception line is printed only when fileName is non-empty and e is non-null. The name is
	 * cut after its last backslash and then its last slash, so "web/sales/Order.jsp" shows as
	 * "Order.jsp". msg is always printed, even when empty.
	 */
	public final void reportProblem(int type, String msg, String location, String fileName, Exception e) {
		if(fileName != null && fileName.length() > 0)
	        if(e != null){
	            if(fileName.indexOf("\\") != -1)
	                fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
	            if(fileName.indexOf("/") != -1)
	                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
	            toConsole((new StringBuffer("\n[")).append(fileName).append("] found:").append(e.toString()).toString());
	        }
		toConsole(msg);
	    }


    public final void reportProblem(int i, String s, String s1) {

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
