/*
 * Renders two templates through a TempletImpl at a local address, passing the properties as a
 * Hashtable instead of a property file path, and prints the results.
 */
package com.obmerex.ide.templet;

import java.util.Hashtable;

public class TempletTest
{
	public static void main(String args[])
	{
		TempletImpl impl = new TempletImpl("http://127.0.0.1:7432/");
		Hashtable properties = new Hashtable();
		properties.put("a","test");
		properties.put("b","testb");
		System.out.println(impl.getXMLContent("dbTemplet/jsp/dbSelect2Update.jsp",properties));
		System.out.println(impl.getXMLContent("dbTemplet/jsp/dbSelect2Delete.jsp",properties));
	}
}
