/*
 * Reads and writes template property trees as XML files: getTempletProperty parses a file into an
 * XMLNode and returns null after printing the error if loading fails, while saveXMLNodeToFile
 * serializes a node in GB18030.
 */
package com.obmerex.ide.templet;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileOutputStream;

public class TempletProperty
{
	static String encoding = "GB18030";
	public static XMLNode getTempletProperty(String path)
	{
		XMLLoader xmlLoader=new XMLLoader();
		xmlLoader.addObjectMaker(new XMLElementObjectMaker());
		XMLNode propertyNode=null;
		try
		{
			propertyNode = (XMLNode)xmlLoader.loadXMLFile(path);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return propertyNode;
	}
	public static void saveXMLNodeToFile(String filePath,XMLNode node)
	{
			// A null node writes nothing, and any write error is dropped without a trace.
			if(node !=null)
			{
				StringBuffer strBuf = new StringBuffer();
				node.setEncoding(encoding);
				node.toXMLContent(0,strBuf);
				try (FileOutputStream fo = new FileOutputStream(filePath))
				{
					fo.write(strBuf.toString().getBytes(encoding));
				}catch(Exception e)
				{
				}
			}	

		}
}
