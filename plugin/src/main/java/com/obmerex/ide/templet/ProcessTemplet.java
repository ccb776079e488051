/*
 * Generates a set of database page and business files from templates: run builds a fixed property
 * tree that describes a PRODUCT table and saves it as XML to propertyFile. It then has a
 * TempletImpl at a local address render each source template against that file, and writes each
 * result to the matching destination path. srcFiles and destFiles are paired by index, so
 * destFiles needs at least as many entries as srcFiles. The property file and the outputs are both
 * written in the GB18030 charset.
 */
package com.obmerex.ide.templet;

import com.obmerex.ide.editor.XMLNode;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ProcessTemplet
{
	String propertyFile = "C:/temp/templetBiz.xml";
	String[] srcFiles={"dbTemplet/biz/dbTemp.biz","dbTemplet/jsp/dbSelectAll.jsp","dbTemplet/mvc/dbSelectAll.mvc","dbTemplet/jsp/startPage.jsp","dbTemplet/jsp/dbInsert.jsp"};
	String[] destFiles={"C:/temp/dbTemp.biz","C:/temp/dbSelectAll.jsp","C:/temp/dbSelectAll.mvc","C:/temp/startPage.jsp","C:/temp/dbInsert.jsp"};
	String encoding = "GB18030";
	
	public static void main(String args[])
	{
		ProcessTemplet pTemp = new ProcessTemplet();
		pTemp.run();
	}
	public void run()
	{
		// The property file has to be written before the loop, because each getXMLContent call is
		// given that file's path, not the tree.
		XMLNode node = getPropertyNode();
		TempletProperty.saveXMLNodeToFile(propertyFile,node);
		TempletImpl impl = new TempletImpl("http://127.0.0.1:7431/");
		for(int i=0 ; i< srcFiles.length ; i++)
		{
			String content = impl.getXMLContent(srcFiles[i],propertyFile);
			System.out.println("content:" + content);
			saveTempletFile(content,destFiles[i]);
		}

	}
	private XMLNode getPropertyNode()
	{
		XMLNode pNode = new XMLNode("properties");
		XMLNode aNode = new XMLNode();
		pNode.add(aNode);
		aNode.setNodeName("TableDefine");
		aNode.setAttrValue("schema","USER001");
		aNode.setAttrValue("tableName","PRODUCT");
		String[] columnNames={"PRODUCTID","CATEGORY","NAME","DESCN"};
		String[] dataNames = {"productId","productCategory","productName","productDescn"};
		// Only PRODUCTID is marked as a sequence; the other three columns pass null for
		// isSequence.
		String[] sequences={"true",null,null,null};
		XMLNode sNode;
		for(int i=0;i< dataNames.length;i++)
		{
			sNode =new XMLNode();
			aNode.add(sNode);
			sNode.setNodeName("column");
			sNode.setAttrValue("dataName",dataNames[i]);
			sNode.setAttrValue("columnName",columnNames[i]);
			sNode.setAttrValue("columnType","VARCHAR");
			sNode.setAttrValue("isSequence",sequences[i]);
		}
		aNode = new XMLNode();
		pNode.add(aNode);
		aNode.setNodeName("iCollName");
		aNode.setAttrValue("property","productColletion");
		aNode = new XMLNode();
		pNode.add(aNode);
		aNode.setNodeName("trxCode");
		aNode.setAttrValue("property","dbTemp");
		aNode = new XMLNode();
		pNode.add(aNode);
		aNode.setNodeName("dataSource");
		aNode.setAttrValue("property","DataSource");
		aNode = new XMLNode();
		pNode.add(aNode);
		aNode.setNodeName("sessionContextName");
		aNode.setAttrValue("property","dbOperationSessionCtx");
		return pNode;
	}
	/**
	 * Errors are printed and swallowed, so run goes on to the next template; the finally block
	 * closes the stream even when write fails.
	 */
	private void saveTempletFile(String content,String destFile)
	{
		try
		{
			FileOutputStream fo = new FileOutputStream(destFile);
			try
			{
				fo.write(content.getBytes(encoding));
			}finally
			{
				fo.close();
			}
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
	}

}
