/*
 * Writes a new, nearly empty HTML JSP file for the transaction: page and taglib directives, a head
 * with a title and a charset meta tag, and a marker comment. The comment carries the transaction
 * code, the layout flag, the content div id and the transaction file name. If writing fails, the
 * partial file is deleted and the exception is printed. The caller can tell the outcome only by
 * whether the file exists.
 */
package com.obmerex.ide.editor.client.jsp;

import com.obmerex.ide.base.IDEConstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.eclipse.swt.widgets.Composite;

/**
 * jsp 定义的界面.
 *
 */
public class HtmlTrxJspDefinePanel extends TrxJspDefinePanel {
	public HtmlTrxJspDefinePanel(Composite parent, int style) {
		super(parent, style);
	}

	protected void createTheJspFile(String fileName, String encoding) {
		try{
			// The encoding appears twice. For example, "UTF-8" yields charset=UTF-8 in both the
			// page directive and the meta tag.
			String emptyJspFileContent =
				"<%@page language=\"java\" contentType=\"text/html; charset="+encoding+"\"%>\n"+
			"<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>\n\n" +
			"<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>\n\n" +
			"<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n\n" +
			"<html>\n<head>\n<title>ECC IDE Jsp file</title>\n"+
			"<meta http-equiv=\"Content-Type\" content=\"text/html; charset="+encoding+"\"/>\n" +
			"<!-- ECC IDE required comment, please don't delete it! -->\n"; 
			FileOutputStream out = new FileOutputStream(fileName);
			Writer fw;
			try{
				fw = new OutputStreamWriter(out, encoding);
			}catch(UnsupportedEncodingException ue){
				// An empty or unknown encoding name keeps the platform default.
				fw = new OutputStreamWriter(out);
			}
			boolean written = false;
			try{
			fw.write(emptyJspFileContent);
			// When the main panel supplies the content, xmlContent is the "jsps" node, so its
			// parent is the transaction node that holds "trxCode". If the attribute is missing,
			// write(null) throws, written stays false and the file is deleted.
			String htmlTrxCode = this.xmlContent.getParent().getAttrValue("trxCode");
			String contentDivId = this.divIdText.getText();
			// An empty div id field falls back to IDEConstance.contentDivID.
			if(contentDivId.length()==0){
				contentDivId = IDEConstance.contentDivID;
			}
			fw.write("<!-- htmlTrxCode=\"");
			fw.write(htmlTrxCode);
			fw.write("\" toBeLayoutContent=\"");
			fw.write(String.valueOf(this.toBeLayoutContent));
			fw.write("\" contentDivId=\"");
			fw.write(contentDivId);
			fw.write("\" htmlTrxFileName=\"");
			fw.write(htmlTrxFileName);
			fw.write("\" -->\n");
			fw.write("</head>\n<body>\n</body>\n</html>\n");			
			written = true;
			}finally{
			fw.close();
			// An incomplete file is removed, so the definition panel sees that creation failed.
			if(!written)new File(fileName).delete();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
