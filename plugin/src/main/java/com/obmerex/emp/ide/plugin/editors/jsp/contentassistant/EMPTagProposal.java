/*
 * Implements a completion proposal that inserts a complete tag for one profile Element. When the
 * element has no wizard class, apply builds a skeleton tag from the attributes that must be set.
 * Otherwise it creates the wizard by reflection and hands it the editor's profiles and setting
 * nodes plus bizDataNode. It then opens the wizard in a dialog and inserts the markup rendered
 * from the wizard's result node. When no text is produced, the document is left unchanged.
 * setBizDataNode has to be called before apply for the wizard to receive that node.
 */
package com.obmerex.emp.ide.plugin.editors.jsp.contentassistant;

import com.obmerex.emp.ide.plugin.editors.jsp.JSPTextEditor;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.swtdesigner.ResourceManager;

import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class EMPTagProposal implements ICompletionProposal
{

	private Element tagElement;

	private int start = 0;
	private int length = 0;

	private JSPTextEditor editor;

	/**
	 * Stays null unless setBizDataNode is called.
	 */
	private XMLNode bizDataNode;

	public EMPTagProposal(Element tagElement, int start, int length, JSPTextEditor editor)
	{
		this.tagElement = tagElement;
		this.start = start;
		this.length = length;
		this.editor = editor;
	}

	public void apply(IDocument document)
	{
		try
		{
			String fullTagDef = null;
			if (this.tagElement.getWizardClassType() == null)
			{
				fullTagDef = getFullTagDefine();
			}
			else
			{
				fullTagDef = getTagDefineFromWizard();
			}
			// Null means the wizard was cancelled or could not be created, so nothing is replaced.
			if (fullTagDef != null)
				document.replace(start, length, fullTagDef);

		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	}

	private String getTagDefineFromWizard()
	{
		try
		{
			String wizardClass = tagElement.getWizardClassType();
			if (wizardClass == null)
				return null;

			ECCIDEWizard wizard;
			// The class is loaded by name and needs a public no-argument constructor.
			wizard = (ECCIDEWizard) (Class.forName(wizardClass).newInstance());
			wizard.setEditorProfile(editor.getJspEditorProfile());
			wizard.setDataEditorProfile(editor.getDataEditorProfile());
			wizard.setDataDictionary(editor.getDataDictionary());
			wizard.setChannelSettingsNode(editor.getChannelSettings());
			wizard.setCommonDataNode(editor.getCommonDataNode());
			wizard.setRefDataNode(bizDataNode);
			// open blocks until the dialog closes; the dialog is parented to the editor's shell.
			WizardDialog dialog = new WizardDialog((editor.getEditorSite().
					getShell()), wizard);
			int ret = dialog.open();
			// Anything other than OK, such as Cancel, inserts nothing.
			if (ret != WizardDialog.OK)
			{
				return null;
			}
			else
			{
				XMLNode resultNode = wizard.getXMLNode();
				StringBuffer buffer = new StringBuffer();
				// The node chosen in the wizard is rendered into the buffer as markup, and that
				// text becomes the insertion.
				resultNode.toHTMLContent(0, buffer);
				return buffer.toString();
			}
		}
		catch (InstantiationException e1)
		{
			e1.printStackTrace();
		}
		catch (IllegalAccessException e1)
		{
			e1.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

		// Reached only when the reflective creation failed.
		return null;
	}

	public String getAdditionalProposalInfo()
	{
		return tagElement.getDocument();
	}

	public IContextInformation getContextInformation()
	{
		return null;
	}

	public String getDisplayString()
	{
		return tagElement.getElementName();
	}

	public Image getImage()
	{
		return ResourceManager.getImage(EMPTagProposal.class, tagElement.getIconName());
	}

	public Point getSelection(IDocument document)
	{
		return null;
	}

	private String getFullTagDefine()
	{
		// Attributes are visited in the order getAttributes returns them, and only those that must
		// be set are written out. An attribute with no default gets an empty value. For example,
		// attributes name (no default) and type (default "text") give <input name="" type="text".
		String tagDef = "<" + tagElement.getElementName();
		Vector attrs = tagElement.getAttributes();
		for (int i = 0; i < attrs.size(); i++)
		{
			ElementAttribute attr = (ElementAttribute) attrs.elementAt(i);
			if (attr.getMustSet())
			{
				if (attr.getDefaultValue() != null)
					tagDef += " " + attr.getAttrID() + "=\"" + attr.getDefaultValue() + "\"";
				else
					tagDef += " " + attr.getAttrID() + "=\"\"";
			}
		}
		// The tag gets a separate closing tag only when at least one allowed child exists, as in
		// <x a="" ></x>. Otherwise it is self-closing, as in <x a="" />.
		if (tagElement.getAllowedChilds() != null
				&& tagElement.getAllowedChilds().getObjects().size() > 0)
			return tagDef + " ></" + tagElement.getElementName() + ">";
		else
			return tagDef + " />";
	}

	public void setBizDataNode(XMLNode bizDataNode)
	{
		this.bizDataNode = bizDataNode;
	}
}
