/*
 * Sets up the JSP source viewer: the partition types it handles, one double-click strategy, and a
 * presentation reconciler that colours each partition type. Tag, Java and plain-text partitions
 * each get a rule-based scanner wrapped in a DefaultDamagerRepairer. Comment partitions get one
 * fixed comment colour. All colours come from the ColorManager given to the constructor.
 */
package com.obmerex.ide.plugin.editors.jsp;

import com.obmerex.emp.ide.plugin.editors.jsp.JSPDoubleClickStrategy;
import com.obmerex.emp.ide.plugin.editors.jsp.scanner.JSPPartitionScanner;
import com.obmerex.emp.ide.plugin.editors.jsp.scanner.JavaTagScanner;
import com.obmerex.emp.ide.plugin.editors.jsp.tagrule.NonRuleBasedDamagerRepairer;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * Source viewer configuration of the JSP text editor: syntax colouring of the partitions made by
 * JSPPartitionScanner (text, tags, Java code, comments) and the JSP double-click selection.
 */
public class JSPConfiguration extends SourceViewerConfiguration {

	private ColorManager colorManager;
	private JSPDoubleClickStrategy doubleClickStrategy;

	public JSPConfiguration(ColorManager colorManager) {
		this.colorManager = colorManager;
	}

	/**
	 * These four types must match those registered in getPresentationReconciler, where each one
	 * gets a damager and a repairer.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, JSPPartitionScanner.XML_COMMENT,
				JSPPartitionScanner.XML_TAG, JSPPartitionScanner.JAVA_SOURCE };
	}

	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer,
			String contentType) {
		// Created on first request and then returned for every content type.
		if (doubleClickStrategy == null)
			doubleClickStrategy = new JSPDoubleClickStrategy();
		return doubleClickStrategy;
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// Tag text that no scanner rule matches gets the TAG colour. Java and plain text fall back
		// to DEFAULT.
		addScanner(reconciler, new JSPTagScanner(colorManager), IJSPColorConstants.TAG,
				JSPPartitionScanner.XML_TAG);
		addScanner(reconciler, new JavaTagScanner(colorManager), IJSPColorConstants.DEFAULT,
				JSPPartitionScanner.JAVA_SOURCE);
		addScanner(reconciler, new JSPScanner(colorManager), IJSPColorConstants.DEFAULT,
				IDocument.DEFAULT_CONTENT_TYPE);
		// One instance serves as both damager and repairer for comment partitions, colouring them
		// all XML_COMMENT.
		NonRuleBasedDamagerRepairer ndr = new NonRuleBasedDamagerRepairer(
				new TextAttribute(colorManager.getColor(IJSPColorConstants.XML_COMMENT)));
		reconciler.setDamager(ndr, JSPPartitionScanner.XML_COMMENT);
		reconciler.setRepairer(ndr, JSPPartitionScanner.XML_COMMENT);
		return reconciler;
	}

	private void addScanner(PresentationReconciler reconciler, RuleBasedScanner scanner,
			RGB defaultColor, String contentType) {
		// The default token is what the scanner returns for text no rule matches, so defaultColor
		// sets the partition's base colour.
		scanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(defaultColor))));
		// The same DefaultDamagerRepairer is registered as both damager and repairer for the
		// content type.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(dr, contentType);
		reconciler.setRepairer(dr, contentType);
	}
}
