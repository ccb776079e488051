package com.obmerex.emp.ide.plugin.editors.jsp;

import com.obmerex.emp.ide.plugin.editors.jsp.scanner.JSPPartitionScanner;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * Document provider of the JSP source editors: the document of a JSP file, partitioned by
 * JSPPartitionScanner into comments, Java code, tags and text.
 */
public class JSPDocumentProvider extends FileDocumentProvider {

	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		if (document != null) {
			IDocumentPartitioner partitioner = new FastPartitioner(new JSPPartitionScanner(),
					JSPPartitionScanner.TYPES);
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}
}
