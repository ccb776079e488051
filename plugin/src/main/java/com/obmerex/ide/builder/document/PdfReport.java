/*
 * Renders a PDF report from a list of content entries, either to a named file or into a byte
 * stream. Callers fill an ArrayList with buildContent0, buildContent1 and buildContent2 (text,
 * table, image) and pass it to buildPdfReport or the stream constructor. Each of these opens an
 * iText document with a fresh PdfReport registered as its page event. The static fields carry
 * state between the builder and that event instance: the header strings are set before opening,
 * onOpenDocument loads the fonts and the header table, each finished page gets the header and a
 * page-number footer, and onCloseDocument writes the total page count into the shared footer
 * template.
 */
package com.obmerex.ide.builder.document;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PdfReport extends PdfPageEventHelper {

	/**
	 * Two-column header table built once in onOpenDocument and redrawn by onEndPage on every page.
	 */
	private static PdfPTable table;
	private static PdfGState gstate;
	/**
	 * Footer template shared by every page; it stays blank until onCloseDocument writes the total
	 * into it, so every page shows the same final count.
	 */
	private static PdfTemplate tpl;
	/**
	 * Font for the title, the text and the footer, and the base of fontChinese; both stay null
	 * until onOpenDocument runs, so content can only be added after document.open().
	 */
	private static BaseFont helv;
	private static Font fontChinese;
	/**
	 * Static because the builder sets them while a separate event instance reads them in
	 * onOpenDocument.
	 */
	private static String pdfHeader;
	private static String dateHeader;

	PdfReport() {
	}

	/**
	 * Appends a text entry, which documentContent recognises by contentType "0".
	 */
	public void buildContent0(ArrayList contents, String content) {
		HashMap map = new HashMap();
		map.put("contentType", "0");
		map.put("content", content);
		contents.add(map);
	}

	/**
	 * Appends a table entry; each element of dataList must be a HashMap keyed "1" to "n", as
	 * tableBuilder reads it, where n is the header length.
	 */
	public void buildContent1(ArrayList contents, String[] tableHeader, ArrayList dataList) {
		HashMap map = new HashMap();
		map.put("contentType", "1");
		map.put("dataList", dataList);
		map.put("tableHeader", tableHeader);
		contents.add(map);
	}

	/**
	 * Appends an image entry; url is passed to Image.getInstance, and a failed load only drops
	 * that image.
	 */
	public void buildContent2(ArrayList contents, String url) {
		HashMap map = new HashMap();
		map.put("contentType", "2");
		map.put("url", url);
		contents.add(map);
	}

	public void buildPdfReport(String pageSize, String pageType, String pdfHeader, String dateHeader,
			String title, ArrayList dataList, String fileName) {

		// These must be set before document.open(), which fires onOpenDocument on the event below
		// to build the header table from them.
		PdfReport.pdfHeader = pdfHeader;
		PdfReport.dateHeader = dateHeader;

		Document document = newDocument(pageSize, pageType);

		PdfWriter writer;
		try {
			writer = PdfWriter.getInstance(document,
					new FileOutputStream(fileName));
			PdfPageEvent event = new PdfReport();
			writer.setPageEvent(event);
			// Opening fires onOpenDocument, which loads the fonts that documentContent depends on,
			// so the event has to be registered before this call.
			document.open();
			documentContent(document, title, dataList);
		} catch (Exception e) {
			e.printStackTrace();
			document.close();
			throw new ExceptionConverter(e);
		}

		document.close();
	}

	/**
	 * Same flow as buildPdfReport, but the PDF is written into baos; the object built here is not
	 * the page event, a separate instance is.
	 */
	public PdfReport(String pageSize, String pageType, String pdfHeader,
			String dateHeader, String title, 
			ArrayList dataList, ByteArrayOutputStream baos) {
		PdfReport.pdfHeader = pdfHeader;
		PdfReport.dateHeader = dateHeader;

		Document document = newDocument(pageSize, pageType);
		try {
			PdfWriter writer = PdfWriter.getInstance(document, baos);
			PdfPageEvent event = new PdfReport();
			writer.setPageEvent(event);
			document.open();
			documentContent(document, title, dataList);
		} catch (Exception e) {
			e.printStackTrace();
			document.close();
			throw new ExceptionConverter(e);
		}

		document.close();
	}

	/**
	 * Maps pageSize to a rectangle: null, empty or "A4" in any case gives A4, "A5" gives A5, and
	 * anything else, such as "LETTER", is looked up by PageSize.getRectangle.
	 */
	private static Document newDocument(String pageSize, String pageType) {
		Document document = null;

		Rectangle rec = null;
		if (pageSize == null || pageSize.equals("")
				|| pageSize.equalsIgnoreCase("A4")) {
			rec = PageSize.A4;
		} else if (pageSize.equalsIgnoreCase("A5")) {
			rec = PageSize.A5;
		} else {
			rec = PageSize.getRectangle(pageSize);
		}

		// pageType "0" swaps width and height, so A4 at 595x842 becomes 842x595 landscape; null or
		// any other value keeps portrait.
		if (pageType != null && pageType.equals("0"))
			rec = rec.rotate();

		// Margins are left, right, top and bottom; the taller bottom margin leaves room for the
		// footer drawn 20 points below it.
		document = new Document(rec, 50, 50, 50, 72);

		return document;
	}

	/**
	 * Adds the title, then each entry in list order. contentType is matched by its last character,
	 * so "10" would be treated as text. An entry of any other type is skipped, and one without
	 * contentType throws NullPointerException.
	 */
	private static void documentContent(Document document, String title,
			ArrayList dataList) {

		PdfReport.setTitle(title + "\n\n", document);

		for (int row = 0; row < dataList.size(); row++) {
			HashMap map = (HashMap) dataList.get(row);
			String contentType = (String) map.get("contentType");
			if (contentType.endsWith("0")) {
				String content = (String) map.get("content");
				PdfReport.documentPhrase(document, content);
			} else if (contentType.endsWith("1")) {
				ArrayList templist = (ArrayList) map.get("dataList");
				String[] tableHeader = (String[]) map.get("tableHeader");
				PdfReport.tableBuilder(document, tableHeader, templist);
			} else if (contentType.endsWith("2")) {
				String url = (String) map.get("url");
				PdfReport.image(document, url);
			}
		}
	}

	private static void image(Document document, String url) {
		try {
			Image image = Image.getInstance(url);
			image.setAlignment(Image.MIDDLE);
			image.setBorder(2);
			// Scaled to 80% of its natural size and centred; a failure prints the stack trace and
			// the report continues without the image.
			image.scalePercent(80);
			document.add(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void documentPhrase(Document document, String content) {
		try {
			Phrase preface = new Phrase(content, new Font(helv, 14, Font.NORMAL, Color.black));// 设置字体大小，是否是粗体等
			document.add(preface);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one full-width table whose column count is the header length; the header cells are
	 * grey with a minimum height of 20.
	 */
	private static void tableBuilder(Document document, String[] tableHeader,
			ArrayList dataList) {
		try {
			PdfPTable datatable = new PdfPTable(tableHeader.length);

			datatable.getDefaultCell().setPadding(1);
			datatable.setWidthPercentage(100); // percentage
			datatable.setSpacingBefore(3f);
			datatable.getDefaultCell().setBorderWidth(1);
			datatable.getDefaultCell().setHorizontalAlignment(
					Element.ALIGN_CENTER);

			for (int m = 0; m < tableHeader.length; m++) {

				PdfPCell cell = new PdfPCell(new Paragraph(tableHeader[m],
						fontChinese));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setBackgroundColor(new Color(0xC0, 0xC0, 0xC0));
				cell.setMinimumHeight(20f);

				datatable.addCell(cell);
			}
			// The first row becomes a header row that repeats at the top of each page the table
			// spans.
			datatable.setHeaderRows(1);
			datatable.getDefaultCell().setBorderWidth(0);

			// One cell per header: the row's key "1" goes under the first header, "2" under the
			// second and so on. Every value must be a String.
			for (int k = 0; k < dataList.size(); k++) {

				HashMap map = (HashMap) dataList.get(k);
			
				for (int n = 1; n <= tableHeader.length; n++) {
					String Key = String.valueOf(n);

					PdfPCell cell = new PdfPCell(new Paragraph((String) map
							.get(Key), fontChinese));
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);

					datatable.addCell(cell);
				}
			}
			document.add(datatable);
			
		} catch (Exception e) {
			// Any error drops the whole table; for example, a non-String value raises
			// ClassCastException before document.add.
			e.printStackTrace();
		}

	}

	/**
	 * 功能：设置PDF的标题
	 */
	private static void setTitle(String title, Document document) {
		Paragraph preface = new Paragraph(title, new Font(helv, 14, Font.NORMAL, Color.black));// 设置字体大小，是否是粗体等
		preface.setAlignment(Paragraph.ALIGN_CENTER); // 标题居中显示
		preface.setLeading(20f); // 设置行间距
		try {
			document.add(preface); // 把标题添加到pdf里面
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once when document.open() is called and builds the fonts, the header table and the
	 * footer template that documentContent and the later callbacks use.
	 */
	public void onOpenDocument(PdfWriter writer, Document document) {
		try {

			// iText 2.1.7's Asian font pack (STSongStd-Light, UniGB-UCS2-H) can't be had; the text
			// is set in WenQuanYi Micro Hei (Debian package fonts-wqy-microhei: Chinese and Latin),
			// embedded as a subset.
			helv = BaseFont.createFont("/usr/share/fonts/truetype/wqy/wqy-microhei.ttc,0", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
			// Eight-point font used for table cells.
			fontChinese = new Font(helv, 8, Font.NORMAL, Color.black);

			table = new PdfPTable(2);

			Phrase p = new Phrase();
			Chunk ck = new Chunk(pdfHeader + "\n", new Font(helv, 8,
					Font.NORMAL, Color.black));
			p.add(ck);

			Phrase pp = new Phrase();
			Chunk ckk = new Chunk(dateHeader + "\n", new Font(helv, 8,
					Font.NORMAL, Color.black));
			pp.add(ckk);

			table.getDefaultCell().setBorderWidth(0);
			table.addCell(p);
			// Alignment changes after the first cell, so only dateHeader is right-aligned and
			// pdfHeader keeps the default.
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			table.addCell(pp);

			gstate = new PdfGState();
			gstate.setFillOpacity(0.3f);
			gstate.setStrokeOpacity(0.3f);
			// Holds the page total; the bounding box from -20 to 50 on each axis limits what
			// onCloseDocument draws into it.
			tpl = writer.getDirectContent().createTemplate(100, 100);
			tpl.setBoundingBox(new Rectangle(-20, -20, 50, 50));
		} catch (Exception e) {
			throw new ExceptionConverter(e);
		}
	}

	public void onEndPage(PdfWriter writer, Document document) {
		PdfContentByte cb = writer.getDirectContent();
		cb.saveState();

		// The header spans the margins and is drawn with its top edge 20 points below the page
		// top.
		table.setTotalWidth(document.right() - document.left());
		table.writeSelectedRows(0, -1, document.left(),
				document.getPageSize().getHeight() - 20, cb);

		// The footer starts at half of document.right(), and the total template sits len points
		// further on, in the gap before the closing word. On A4 with 50-point margins, right() is
		// 545, so the text starts at 272.5; if len is 40, the total goes at 312.5.
		String text = "第  " + writer.getPageNumber() + "  页   共  ";
		float len = helv.getWidthPoint(text, 8);

		float textBase = document.bottom() - 20;
		cb.beginText();
		cb.setFontAndSize(helv, 8);
		cb.setTextMatrix((document.right()) / 2, textBase);
		cb.showText(text + "    页 ");
		cb.endText();

		// the total page count is filled into this template when the document closes
		cb.addTemplate(tpl, (document.right()) / 2 + len, textBase);
		cb.restoreState();
	}

	public void onStartPage(PdfWriter writer, Document document) {
		if (writer.getPageNumber() < 3) {
			PdfContentByte cb = writer.getDirectContentUnder();
			cb.saveState();
			cb.setColorFill(Color.pink);
			cb.beginText();
			cb.setFontAndSize(helv, 48f);
			cb.endText();
			cb.restoreState();
		}
	}

	/**
	 * Fires once at close and writes the writer's page number minus one into the shared template,
	 * so a value of 6 there shows as 5 on every page.
	 */
	public void onCloseDocument(PdfWriter writer, Document document) {
		tpl.beginText();
		tpl.setFontAndSize(helv, 8);
		tpl.setTextMatrix(0, 0);
		tpl.showText("" + (writer.getPageNumber() - 1));
		tpl.endText();
	}
}
