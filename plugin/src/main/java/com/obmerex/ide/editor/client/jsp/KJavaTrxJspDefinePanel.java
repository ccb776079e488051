/*
 * Creates the JSP file for KJava transactions. It hides the div id field and the layout checkbox,
 * because the file it writes uses neither. The file has an XML content type, a kml root element
 * and a marker comment holding the transaction code and file name. A partial file is deleted on
 * failure. After a successful write, the project's WebContent folder is refreshed so the workspace
 * sees the new file.
 */
package com.obmerex.ide.editor.client.jsp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;

/**
 * jsp 定义的界面.
 *
 */
public class KJavaTrxJspDefinePanel extends TrxJspDefinePanel {
	public KJavaTrxJspDefinePanel(Composite parent, int style) {
		super(parent, style);
		divIdText.setVisible(false);
		toBeLayoutContentButton.setVisible(false);
	}

	protected void createTheJspFile(String fileName, String encoding) {
		try{
			// The directives are joined without line breaks, so they share the first output line
			// with the XML declaration.
			String emptyJspFileContent =
				"<%@page language=\"java\" contentType=\"text/XML; charset="+encoding+"\"%>"+
			"<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>" +
			"<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>" +
			"<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>" +
			"<?xml version=\"1.0\" encoding=\""+encoding+"\"?>\n"+
			"<kml title=\"CTP Form\">\n" +
			"<!-- ECC IDE required comment, please don't delete it! -->\n"; 
			FileOutputStream out = new FileOutputStream(fileName);
			Writer fw;
			try {
				fw = new OutputStreamWriter(out, encoding);
			} catch (UnsupportedEncodingException ue) {
				// An empty or unknown encoding name keeps the platform default.
				fw = new OutputStreamWriter(out);
			}
			boolean written = false;
			try {
			fw.write(emptyJspFileContent);
			String htmlTrxCode = this.xmlContent.getParent().getAttrValue("trxCode");
			fw.write("<!-- CTP KJava JSP File -->\n");
			fw.write("<!-- htmlTrxCode=\"");
			fw.write(htmlTrxCode);
			fw.write("\" htmlTrxFileName=\"");
			fw.write(htmlTrxFileName);
			fw.write("\" -->\n</kml>\n");			
			written = true;
			} finally {
			fw.close();
			// An incomplete file is removed, so the definition panel sees that creation failed.
			if (!written) new File(fileName).delete();
			}
			// This line runs only after written is true. A write failure passes through the
			// finally block to the catch and skips the refresh. DEPTH_INFINITE also picks up files
			// created in subfolders.
			this.project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
