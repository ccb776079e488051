/*
 * Serves as the content-assist processor for the JSP editor. For each request, it builds a
 * JspDocumentModel from the document and the cursor offset. It passes that model and the
 * partition's content type to a CompletionProposalFactory, which builds the list of proposals. The
 * factory is created with the editor and receives the tag profile through setEmpTagProfile. Any
 * exception during a request yields an empty list.
 */
package com.obmerex.emp.ide.plugin.editors.jsp.contentassistant;

import com.obmerex.emp.ide.plugin.editors.jsp.JSPTextEditor;
import com.obmerex.emp.ide.plugin.editors.jsp.documentModel.CompletionProposalFactory;
import com.obmerex.emp.ide.plugin.editors.jsp.documentModel.JspDocumentModel;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class CompletionProcessor implements IContentAssistProcessor
{
	private final int NO_PROPOSAL = 0;
	private final int EMPTAG_PROPOSAL = 1;
	private final int ATTRIBUTE_PROPOSAL = 2;
	private final int VALUE_PROPOSAL = 3;
	private final IContextInformation[] NO_CONTEXTS = new IContextInformation[0];
	/**
	 * Typing any of these characters can open the proposal popup automatically, provided auto
	 * activation is enabled on the assistant.
	 */
	private final char[] PROPOSAL_ACTIVATION_CHARS = new char[] { 's', 'f', 'p', 'n', 'm' };

	/**
	 * A single shared empty result, returned whenever computing proposals fails.
	 */
	private ICompletionProposal[] NO_COMPLETIONS = new ICompletionProposal[0];

	private JSPTextEditor editor;

	private EditorProfile empTagProfile;
	private String currentPrefix;	//当前的文本前缀

	private CompletionProposalFactory proposalFactory;

	public CompletionProcessor(JSPTextEditor editor)
	{
		this.editor = editor;
		this.proposalFactory = new CompletionProposalFactory(editor);

	}

	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}

	public String getErrorMessage()
	{
		return null;
	}

	/**
	 * 判断当前内容，返回相应的提示列表
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		try
		{
			IDocument document = viewer.getDocument();
			// The content type of the partition that contains the offset is passed to the factory
			// together with the model.
			String contentType = document.getContentType(offset);
			JspDocumentModel jspModel = JspDocumentModel.createJspDocMode(document, offset);
			List proposalList = proposalFactory.getProposalList(jspModel, contentType);
			// The array is sized to the list, so toArray fills it and returns it directly.
			return (ICompletionProposal[]) proposalList.toArray(new ICompletionProposal[proposalList.size()]);
		}
		catch (Exception e)
		{
			// Any failure, including one while building the model, shows an empty popup and does
			// not surface an error.
			return NO_COMPLETIONS;
		}
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		return NO_CONTEXTS;
	}

	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters()
	{
		return PROPOSAL_ACTIVATION_CHARS;
	}

	/**
	 * Also forwarded to the factory, because the factory is what builds the proposals.
	 */
	public void setEmpTagProfile(EditorProfile empTagProfile)
	{
		this.empTagProfile = empTagProfile;
		proposalFactory.setEmpTagProfile(empTagProfile);
	}

}
