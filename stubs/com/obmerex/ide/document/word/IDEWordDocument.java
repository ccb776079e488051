/*
 * Stands in for Microsoft Word as the IDE reaches it through the Windows-only native library
 * IDEWordDocument (IDEWordDocument.dll, loaded by MSWord). Neither Word nor the library can be
 * had here, so this plain Java stand-in serves the native methods of MSWord and the calls of
 * WordDocument, on any machine: Word sessions and documents are numbered handles, a document is
 * a plain model of paragraphs and tables with Word's selection moving through it
 * (IDEWordDocumentModel), and saveAs writes it as an RTF file, which Word and LibreOffice open
 * whatever the file is named (the builders name it .doc). A template is read when it is RTF or
 * plain text (IDEWordDocumentRtf); a Word binary template (.dot/.doc) or a missing file gives an
 * empty document, with a notice on the console.
 */
package com.obmerex.ide.document.word;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class IDEWordDocument {
	private static long lastHandle = 0;
	/** Open Word sessions: handle to the handles of the documents opened in it. */
	private static final Map<Long, List<Long>> sessions = new HashMap<Long, List<Long>>();
	private static final Map<Long, IDEWordDocumentModel> documents = new HashMap<Long, IDEWordDocumentModel>();

	private IDEWordDocument() {
	}

	static synchronized long loadMSWord() {
		long handle = ++lastHandle;
		sessions.put(handle, new ArrayList<Long>());
		return handle;
	}

	static synchronized long createNewWordDocument(long wordHandler) {
		return open(wordHandler, new IDEWordDocumentModel());
	}

	/** The path comes as bytes in the platform default charset, as MSWord passes it. */
	static synchronized long createWordDocumentFromTemplet(long wordHandler, byte[] templetFileName) {
		String fileName = new String(templetFileName, Charset.defaultCharset());
		IDEWordDocumentModel model = null;
		File file = new File(fileName);
		try {
			if (!file.isFile()) {
				System.out.println("IDEWordDocument: template [" + fileName + "] not found, a new empty document is used.");
			} else {
				model = IDEWordDocumentRtf.read(Files.readAllBytes(file.toPath()));
				if (model == null)
					System.out.println("IDEWordDocument: template [" + fileName + "] is a Word binary document, which can't be read here (RTF or plain text can); a new empty document is used.");
			}
		} catch (IOException e) {
			System.out.println("IDEWordDocument: template [" + fileName + "] can't be read (" + e + "), a new empty document is used.");
		}
		return open(wordHandler, model == null ? new IDEWordDocumentModel() : model);
	}

	/** Quits the session: its documents that are still open are closed without saving. */
	static synchronized void closeMSWord(long wordHandler) {
		List<Long> open = sessions.remove(wordHandler);
		if (open == null) return;
		for (Long document : open) documents.remove(document);
	}

	static synchronized void close(long document) {
		documents.remove(document);
		for (List<Long> open : sessions.values()) open.remove(document);
	}

	/** The document of a handle; a closed or unknown one can't be used. */
	static synchronized IDEWordDocumentModel document(long document) {
		IDEWordDocumentModel model = documents.get(document);
		if (model == null) throw new IllegalStateException("Word document " + document + " is not open");
		return model;
	}

	private static long open(long wordHandler, IDEWordDocumentModel model) {
		List<Long> open = sessions.get(wordHandler);
		if (open == null) throw new IllegalStateException("Word session " + wordHandler + " is not open");
		long handle = ++lastHandle;
		documents.put(handle, model);
		open.add(handle);
		return handle;
	}
}
