/*
 * Acts as both damager and repairer for one partition type, painting each damaged partition with a
 * single fixed style instead of scanning it for tokens.
 */
package com.obmerex.emp.ide.plugin.editors.jsp.tagrule;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.custom.StyleRange;

/**
 * Paints a whole partition (a comment) with one text attribute; a change inside the partition
 * repaints the partition.
 */
public class NonRuleBasedDamagerRepairer implements IPresentationDamager, IPresentationRepairer {

	private TextAttribute attribute;

	public NonRuleBasedDamagerRepairer(TextAttribute attribute) {
		this.attribute = attribute;
	}

	/**
	 * Nothing is cached from the document, so no setup is needed.
	 */
	public void setDocument(IDocument document) {
	}

	/**
	 * Returns the whole partition whatever the edit, so any change repaints it from its start.
	 */
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event,
			boolean documentPartitioningChanged) {
		return partition;
	}

	public void createPresentation(TextPresentation presentation, ITypedRegion region) {
		// With a null attribute, no style range is added and the region keeps the viewer's default
		// look.
		if (attribute != null)
			presentation.addStyleRange(new StyleRange(region.getOffset(), region.getLength(),
					attribute.getForeground(), attribute.getBackground(), attribute.getStyle()));
	}
}
