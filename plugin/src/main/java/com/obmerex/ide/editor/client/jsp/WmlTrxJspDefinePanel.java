/*
 * Writes a starting WML JSP page for a transaction: the chosen encoding goes into the page
 * directive, XML prolog and meta tag, and a marker comment records the transaction code and file
 * name. A half-written file is deleted, and only a finished one triggers a refresh of the
 * project's WebContent folder.
 */
package com.obmerex.ide.editor.client.jsp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;

public class WmlTrxJspDefinePanel extends TrxJspDefinePanel {
	/**
	 * Executing super construct.
	 */
	public WmlTrxJspDefinePanel(Composite parent, int style) {
		super(parent, style);
		// Both controls are inherited from the parent panel and are still created; they are only
		// hidden on this panel.
		this.divIdText.setVisible(false);
		this.toBeLayoutContentButton.setVisible(false);
	}

	/**
	 * Defines content of a empty jsp file for users.
	 */
	protected void createTheJspFile(String filePath, String selectedEncoding) {
		try {
			StringBuffer wmlBuffer = new StringBuffer();
			// The encoding is inserted three times, e.g. "UTF-8" yields charset=UTF-8 in the
			// directive and meta tag and encoding="UTF-8" in the XML prolog; the directives are
			// appended with no line breaks between them.
			wmlBuffer.append("<%@page language=\"java\" contentType=\"text/vnd.wap.wml; charset=");
			wmlBuffer.append(selectedEncoding).append("\"%>");
			wmlBuffer
					.append("<%@taglib uri=\"/WEB-INF/ctp.tld\" prefix=\"ctp\" %>");
			wmlBuffer.append("<%@taglib uri=\"/WEB-INF/emp.tld\" prefix=\"emp\" %>");
			wmlBuffer.append("<%@taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>");
			wmlBuffer
					.append("<% response.setContentType(\"text/vnd.wap.wml\"); %>");
			wmlBuffer.append("<?xml version=\"1.0\" encoding=\"")
					.append(selectedEncoding).append("\"?>\n");
			wmlBuffer.append("<wml>\n");
			wmlBuffer.append("<head>\n");
			wmlBuffer.append("<title>CTP WML file</title>\n");
			wmlBuffer
					.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
			wmlBuffer.append(selectedEncoding).append("\"/>\n");
			wmlBuffer
					.append("<meta http-equiv=\"Cache-Control\" content=\"no-cache\" />\n");
			/**
			 * ECC IDE required comment,please don't delete it!
			 */
			wmlBuffer.append("<!-- ECC IDE required comment, please don't delete it! -->\n");
			String emptyJspFileContent = wmlBuffer.toString();

			// Creating the stream truncates any existing file at filePath.
			FileOutputStream out = new FileOutputStream(filePath);
			Writer fw;
			try {
				fw = new OutputStreamWriter(out, selectedEncoding);
			} catch (UnsupportedEncodingException ue) {
				// An empty or unknown encoding name keeps the platform default.
				fw = new OutputStreamWriter(out);
			}
			boolean written = false;
			try {

			fw.write(emptyJspFileContent);

			// The transaction code is read from the parent of xmlContent, so xmlContent must
			// already be set and attached to a parent node.
			String htmlTrxCode = xmlContent.getParent().getAttrValue(
					"trxCode");
			fw.write("<!-- CTP WML JSP File -->\n");
			fw.write("<!-- htmlTrxCode=\"");
			fw.write(htmlTrxCode);
			fw.write("\" htmlTrxFileName=\"");
			fw.write(htmlTrxFileName);
			fw.write("\" -->\n");
			fw.write("</head>\n");
			fw.write("<card><p>CTP WML file</p></card>");
			fw.write("</wml>\n");
			written = true;
			} finally {
				// If a write threw, that exception carries on after the delete to the outer catch,
				// which means the folder refresh is skipped.
				fw.close();
				// An incomplete file is removed, so the definition panel sees that creation
				// failed.
				if (!written) {
					new File(filePath).delete();
				}
			}

			project.getFolder("WebContent").refreshLocal(IResource.DEPTH_INFINITE,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
