/*
 * Turns a table design file into a table model file. getInstance prepares a builder from the
 * project's settings. buildTableModel then loads the source XML and has buildDestNode copy the
 * TableModel element and its Field, One2OneRef and One2MultiRef children, attribute by attribute.
 * The result is saved under the output path, named after the model id.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.properties.IDEProjectSettings;

import org.eclipse.core.resources.IProject;

public class TableBuilder extends AbstractBuilder{
	
	private String tablesPath = "designFiles/tables/";
	
	private IProject project = null;

	/**
	 * Create a builder for the given project
	 * @return the builder, or null if the project settings could not be read
	 */
	public static TableBuilder getInstance(IProject prj){
		// The project is stored before the settings are read. Any exception while reading them
		// makes the factory return null instead of a builder, so callers must check for null.
		TableBuilder builder  = new TableBuilder();
		try{
			builder.project =prj;
			IDEProjectSettings prjSettings = IDEContent.getPRJSettings(prj);
						
			if(prjSettings.getSetXMLEncodeManually()){
				builder.setXMLEncoding(prjSettings.getXMLEncoding());
			 }
			return builder;
		}catch(Exception e){
			return null;
		}
	}
	/**
	 * Build the model file
	 * 1.load source file
	 * 2.build the new content
	 * 3.save the dest file	
	 */
	public boolean buildTableModel(String srcFile){
		// The source name goes into the inherited field before loading. Any exception ends the
		// build with false, for example a source without a TableModel element.
		srcFileName = srcFile;
		try{
			//save the dest file
			String filePath = dstPath;
			XMLNode srcNode = loadXMLContent(srcFileName);
			String modelId = srcNode.findChild("TableModel").getAttrValue("id");
			// The output is named by the model id: id="customer" gives <dstPath>/customer.xml.
			String fileName =filePath + "/"+modelId+".xml";
			
			XMLNode destNode = buildDestNode(srcNode);
			saveXMLFile(fileName,destNode);
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	/**
	 * Only the listed attributes are copied. Attributes not listed, and children with any other
	 * node name (text nodes included), are left out. The root node is named after the model id
	 * plus ".xml", matching the saved file name.
	 */
	private XMLNode buildDestNode(XMLNode srcNode){
		XMLNode srcTable = srcNode.getChild("TableModel");
		XMLNode destNode = new XMLNode(srcTable.getAttrValue("id")+".xml");
		
		XMLNode destTable = new XMLNode("TableModel");
		destTable.setAttrValue("id", srcTable.getAttrValue("id"));
		destTable.setAttrValue("cnname", srcTable.getAttrValue("cnname"));
		destTable.setAttrValue("dbTableName", srcTable.getAttrValue("dbTableName"));
		destNode.add(destTable);
		
		for(int i=0;i<srcTable.getChilds().size();i++){
			XMLNode sNode = (XMLNode)srcTable.getChilds().elementAt(i);
			if ("Field".equals(sNode.getNodeName())){
				XMLNode dNode = new XMLNode("Field");
				dNode.setAttrValue("id", sNode.getAttrValue("id"));
				dNode.setAttrValue("cnname", sNode.getAttrValue("cnname"));
				dNode.setAttrValue("columnName", sNode.getAttrValue("columnName"));
				dNode.setAttrValue("isPK", sNode.getAttrValue("isPK"));
				dNode.setAttrValue("canBeNull", sNode.getAttrValue("canBeNull"));
				dNode.setAttrValue("isEncrypted", sNode.getAttrValue("isEncrypted"));
				dNode.setAttrValue("length", sNode.getAttrValue("length"));
				dNode.setAttrValue("JDBCType", sNode.getAttrValue("JDBCType"));
								
				// pkGenerator is copied only when isPK is exactly the string "true"; "TRUE" or a
				// missing isPK leaves it out.
				if ("true".equals(sNode.getAttrValue("isPK"))){
					dNode.setAttrValue("pkGenerator",sNode.getAttrValue("pkGenerator") );
				}
				
				
				destTable.add(dNode);
			}
			else if ("One2OneRef".equals(sNode.getNodeName())){
				XMLNode dNode = new XMLNode("One2OneRef");
				dNode.setAttrValue("refModelId", sNode.getAttrValue("refModelId"));
				dNode.setAttrValue("fromField", sNode.getAttrValue("fromField"));
				dNode.setAttrValue("toField", sNode.getAttrValue("toField"));
				destTable.add(dNode);
			}
			else if ("One2MultiRef".equals(sNode.getNodeName())){
				XMLNode dNode = new XMLNode("One2MultiRef");
				dNode.setAttrValue("refModelId", sNode.getAttrValue("refModelId"));
				dNode.setAttrValue("fromField", sNode.getAttrValue("fromField"));
				dNode.setAttrValue("toField", sNode.getAttrValue("toField"));
				
				destTable.add(dNode);
			}
		}
		
		return destNode;
		
	}

}
