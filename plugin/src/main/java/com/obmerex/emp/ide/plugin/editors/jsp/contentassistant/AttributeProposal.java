/*
 * Implements a completion proposal that inserts an attribute assignment with an empty value for
 * one attribute of an editor profile. It replaces the range the user has typed so far. The list
 * shows the attribute ID, and the attribute's documentation appears as extra information.
 */
package com.obmerex.emp.ide.plugin.editors.jsp.contentassistant;

import com.obmerex.emp.ide.plugin.editors.jsp.JSPTextEditor;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.swtdesigner.ResourceManager;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class AttributeProposal implements ICompletionProposal
{

	private ElementAttribute elementAttribute;

	private int start = 0;
	private int length = 0;

	private JSPTextEditor editor;

	public AttributeProposal(ElementAttribute elementAttribute, int start, int length, JSPTextEditor editor)
	{
		this.elementAttribute = elementAttribute;
		this.start = start;
		this.length = length;
		this.editor = editor;
	}

	public void apply(IDocument document)
	{
		try
		{
			// For example, with attrID "name", start 10 and length 2, the two typed characters are
			// replaced by name="" followed by a trailing space that separates it from the next
			// attribute.
			document.replace(start, length, new StringBuffer().append(elementAttribute.getAttrID()).append("=\""
					+ "\" ").toString());
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	}

	public String getAdditionalProposalInfo()
	{
		return elementAttribute.getDocument();
	}

	public IContextInformation getContextInformation()
	{
		return null;
	}

	public String getDisplayString()
	{
		return elementAttribute.getAttrID();
	}

	public Image getImage()
	{
		return ResourceManager.getImage(EMPTagProposal.class, "/icons/bullet_green.png");
	}

	public Point getSelection(IDocument document)
	{
		// Null means the viewer does not set a new selection after applying the proposal.
		return null;
	}

}
