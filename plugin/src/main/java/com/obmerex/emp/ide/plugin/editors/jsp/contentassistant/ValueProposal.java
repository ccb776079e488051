/*
 * Implements a completion proposal that replaces a given range with a quoted attribute value. The
 * list shows the bare value, and an optional description appears as extra information.
 */
package com.obmerex.emp.ide.plugin.editors.jsp.contentassistant;

import com.swtdesigner.ResourceManager;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class ValueProposal implements ICompletionProposal
{

	private String value;

	private String desc;

	private int start = 0;
	private int length = 0;

	/**
	 * This constructor leaves desc null, so getAdditionalProposalInfo returns null.
	 */
	public ValueProposal(String value, int start, int length)
	{
		this.value = value;
		this.start = start;
		this.length = length;
	}

	public ValueProposal(String value, String desc, int start, int length)
	{
		this.value = value;
		this.desc = desc;
		this.start = start;
		this.length = length;
	}

	public void apply(IDocument document)
	{
		try
		{
			// For example, with value "true", start 20 and length 3, the characters at 20 through
			// 22 are replaced by the value wrapped in double quotes, which adds two characters.
			document.replace(start, length, new StringBuffer().append("\"").append(value).append("\"").toString());
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	}

	public String getAdditionalProposalInfo()
	{
		return desc;
	}

	public IContextInformation getContextInformation()
	{
		return null;
	}

	public String getDisplayString()
	{
		return value;
	}

	public Image getImage()
	{
		// The same green bullet icon as AttributeProposal, looked up relative to EMPTagProposal.
		return ResourceManager.getImage(EMPTagProposal.class, "/icons/bullet_green.png");
	}

	public Point getSelection(IDocument document)
	{
		return null;
	}

}
