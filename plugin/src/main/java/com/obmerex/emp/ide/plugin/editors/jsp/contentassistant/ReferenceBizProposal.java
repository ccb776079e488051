/*
 * Implements a completion proposal that inserts a relativeBizFile reference carrying a biz id at
 * the offset. The partition at the offset decides the form of the insertion. Inside an XML
 * comment, only the attribute text is inserted. In the default partition, the text is wrapped in a
 * JSP comment. In any other partition, an error dialog appears and the document stays unchanged.
 * The icon is a single static image shared by all instances.
 */
package com.obmerex.emp.ide.plugin.editors.jsp.contentassistant;

import com.obmerex.emp.ide.mvc.SelectBizWizard;
import com.obmerex.emp.ide.plugin.editors.jsp.JSPTextEditor;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class ReferenceBizProposal implements ICompletionProposal
{

	private int start = 0;

	private JSPTextEditor editor;

	public ReferenceBizProposal(int start, JSPTextEditor editor)
	{
		this.start = start;
		this.editor = editor;
	}

	public void apply(IDocument document)
	{
		try
		{
			// The partition at the insertion point decides whether insertion is allowed and in
			// which form.
			String currentContentType = document.getContentType(start);
			if (!"__xml_comment".equals(currentContentType)
					&& !IDocument.DEFAULT_CONTENT_TYPE.equals(currentContentType))
			{
				MessageDialog.openError(editor.getSite().getShell(), "Error", "biz引用必须定义在注释中！");
				return;
			}
			XMLNode node = new XMLNode();
			SelectBizWizard wizard = new SelectBizWizard();
			wizard.setXMLNode(node);
			node = wizard.getXMLNode();
			// The inserted id is the bizId attribute of the node held by the wizard.
			String bizId = node.getAttrValue("bizId");
			IProject project = editor.getProject();
			IDEContent.getBizGroupIdFromMVCFile(project, editor.getJspFile().getProjectRelativePath()
					.toString());
			//HTML注释
			if ("__xml_comment".equals(currentContentType))
			{
				// The length is 0, so nothing is removed. With id x, the result is
				// relativeBizFile="x"  with a space on each side, placed inside the existing
				// comment.
				document.replace(start, 0, " relativeBizFile=\"" + bizId + "\" ");
			}
			else if (IDocument.DEFAULT_CONTENT_TYPE.equals(currentContentType))
			{
				// In plain content, the reference is wrapped in a JSP comment so it does not
				// appear in the page output, for example <%-- relativeBizFile="x" --%>.
				document.replace(start, 0, "<%-- relativeBizFile=\"" + bizId + "\" --%>");
			}

		}
		catch (BadLocationException e)
		{
		}
	}

	public String getAdditionalProposalInfo()
	{
		return "引用biz数据定义";
	}

	public IContextInformation getContextInformation()
	{
		return null;
	}

	public String getDisplayString()
	{
		return "ref biz file";
	}

	/**
	 * Created on the first getImage call and re-created if it has been disposed; all instances
	 * share it.
	 */
	private static Image icon;

	public Image getImage()
	{
		if (icon == null || icon.isDisposed())
		{
			icon = new Image(null, ECCIDEPlugin.getFile("icons/biz.gif"));
		}
		return icon;
	}

	public Point getSelection(IDocument document)
	{
		return null;
	}

}
