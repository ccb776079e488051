/*
 * Configures the JSP text editor's viewer by naming four partition content types and choosing, for
 * each, the highlighting scanner, content assist processor and formatter. Scanners and the
 * double-click strategy are built on first request and cached in fields, so repeated calls share
 * one instance per configuration. The reconciler, assistant and formatter are new on each call.
 * The project is taken from the editor at construction, and content assist later reads its
 * completion profile from that project.
 */
package com.obmerex.emp.ide.plugin.editors.jsp;

import com.obmerex.emp.ide.plugin.editors.jsp.contentassistant.CompletionProcessor;
import com.obmerex.emp.ide.plugin.editors.jsp.formatter.XmlDocumentFormattingStrategy;
import com.obmerex.emp.ide.plugin.editors.jsp.scanner.JavaTagScanner;
import com.obmerex.emp.ide.plugin.editors.jsp.tagrule.NonRuleBasedDamagerRepairer;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.plugin.editors.jsp.ColorManager;
import com.obmerex.ide.plugin.editors.jsp.IJSPColorConstants;
import com.obmerex.ide.plugin.editors.jsp.JSPScanner;
import com.obmerex.ide.plugin.editors.jsp.JSPTagScanner;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.MultiPassContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class JSPConfiguration extends SourceViewerConfiguration {
	private JSPDoubleClickStrategy doubleClickStrategy;
	private JSPScanner scanner;
	private ColorManager colorManager;
	private JSPTextEditor editor;

	private JSPTagScanner tagScanner;
	private JavaTagScanner javaScanner;
	
	private IProject project;

	public JSPConfiguration(ColorManager colorManager, JSPTextEditor editor) {
		this.colorManager = colorManager;
		this.editor = editor;
		// The editor must already know its project at this point; the value is kept for the
		// content assist profile lookup.
		this.project = editor.getProject();
	}
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// The same strings are used as keys in getPresentationReconciler and getContentAssistant,
		// so all three places must stay in step.
		return new String[] {
			IDocument.DEFAULT_CONTENT_TYPE,
			"__xml_comment",
			"__xml_tag",
			"__java_source"
		};
	}

	public ITextDoubleClickStrategy getDoubleClickStrategy(
		ISourceViewer sourceViewer,
		String contentType) {
		// One strategy serves every content type, since the type argument is ignored.
		if (doubleClickStrategy == null)
			doubleClickStrategy = new JSPDoubleClickStrategy();
		return doubleClickStrategy;
	}

	protected JSPScanner getXMLScanner() {
		if (scanner == null) {
			scanner = new JSPScanner(colorManager);
			// The default token gives the DEFAULT color to any text the scanner's rules leave
			// unmatched; the tag scanner below uses TAG instead, and the Java scanner uses
			// DEFAULT.
			scanner.setDefaultReturnToken(
				new Token(
					new TextAttribute(
						colorManager.getColor(IJSPColorConstants.DEFAULT))));
		}
		return scanner;
	}
	
	protected JSPTagScanner getXMLTagScanner() {
		if (tagScanner == null) {
			tagScanner = new JSPTagScanner(colorManager);
			tagScanner.setDefaultReturnToken(
				new Token(
					new TextAttribute(
						colorManager.getColor(IJSPColorConstants.TAG))));
		}
		return tagScanner;
	}

	private JavaTagScanner getJavaTagScanner()
	{
		if (javaScanner == null) {
			javaScanner = new JavaTagScanner(colorManager);
			javaScanner.setDefaultReturnToken(
				new Token(
					new TextAttribute(
						colorManager.getColor(IJSPColorConstants.DEFAULT))));
		}
		return javaScanner;
	}
	


	public IPresentationReconciler getPresentationReconciler(
		ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		
		// Each partition type gets its own damager-repairer, with one object acting as both; the
		// tag, Java and default partitions are colored by the cached rule scanners.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getXMLTagScanner());
		reconciler.setDamager(dr, "__xml_tag");
		reconciler.setRepairer(dr, "__xml_tag");
		
		dr = new DefaultDamagerRepairer(getJavaTagScanner());
		reconciler.setDamager(dr, "__java_source");
		reconciler.setRepairer(dr, "__java_source");
		
		dr = new DefaultDamagerRepairer(getXMLScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// Comment partitions get one fixed XML_COMMENT attribute instead of a scanner.
		NonRuleBasedDamagerRepairer ndr =
			new NonRuleBasedDamagerRepairer(
				new TextAttribute(
					colorManager.getColor(IJSPColorConstants.XML_COMMENT)));
		reconciler.setDamager(ndr, "__xml_comment");
		reconciler.setRepairer(ndr, "__xml_comment");

		return reconciler;
	}

	public IContentAssistant getContentAssistant(ISourceViewer sv) {
		ContentAssistant contentAssistant = new ContentAssistant();
		CompletionProcessor cap = new CompletionProcessor(editor);
		
		// If the profile cannot be read, the stack trace is printed and the processor is used
		// without setEmpTagProfile having been called, rather than failing the whole assistant.
		try {
			cap.setEmpTagProfile(IDEProfile.getEditorProfile(project, IDEConstance.VISUAL_JSP_PRF));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// The same processor serves default and tag partitions; comment and Java source partitions
		// get no completion.
		contentAssistant.setContentAssistProcessor(
			cap,
			IDocument.DEFAULT_CONTENT_TYPE);
			contentAssistant.setContentAssistProcessor(
				cap,
				"__xml_tag");
		contentAssistant.setInformationControlCreator(
			getInformationControlCreator(sv));
		return contentAssistant;
	}
	
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// The master strategy formats the document as the default content type within the viewer's
		// configured partitioning; no slave strategies are added for the other partition types.
		MultiPassContentFormatter formatter=
	 	 new MultiPassContentFormatter(
	 	   getConfiguredDocumentPartitioning(sourceViewer),
	 	   IDocument.DEFAULT_CONTENT_TYPE);
	 	formatter.setMasterStrategy(new XmlDocumentFormattingStrategy());
	    return formatter;
	 }

}
