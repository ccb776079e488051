package com.obmerex.ide.editor.client.jsp;

import java.io.FileWriter;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;

/**
 * jsp 定义的界面.
 *
 */
public class KJavaTrxJspDefinePanel extends TrxJspDefinePanel {
	public KJavaTrxJspDefinePanel(Composite parent, int style) {
		super(parent, style);
		// KJava files use neither a content div nor the layout flag, so those inherited controls
		// are hidden.
		divIdText.setVisible(false);
		toBeLayoutContentButton.setVisible(false);
	}

	/**
	 * Writes a KML skeleton: the taglib directives come first, then the XML declaration, and the
	 * kml element is closed only after the trailing comment.
	 */
	protected void createTheJspFile(String fileName, String encoding) {
		try{
			String emptyJspFileContent =
				"<%@page language=\"java\" contentType=\"text/XML; charset="+encoding+"\"%>\n"+
			"<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n\n" +
			"<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n\n" +
			"<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n\n" +
			"<?xml version=\"1.0\" encoding=\""+encoding+"\"?>\n"+
			"<kml title=\"CTP Form\">\n" +
			"<!-- ECC IDE required comment, please don't delete it! -->\n"; 
			FileWriter fw = new FileWriter(fileName);
			fw.write(emptyJspFileContent);
			String htmlTrxCode = this.xmlContent.getParent().getAttrValue("trxCode");
			fw.write("<!-- CTP KJava JSP File -->\n");
			fw.write("<!-- htmlTrxCode=\"");
			fw.write(htmlTrxCode);
			fw.write("\" htmlTrxFileName=\"");
			fw.write(htmlTrxFileName);
			fw.write("\" -->\n</kml>\n");			
			fw.close();
			// Refreshes WebContent so the workspace sees the new file. This needs setProject to
			// have been called.
			this.project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
