/*
 * Two-step wizard that creates a form: NewFormWizardMainPage collects its name, method and layout
 * choice, then FlowDataSelectPage picks data items. performFinish writes the form attributes onto
 * the inherited xmlContentNode. For each labelled item it then adds a ctp:label plus a
 * ctp:combobox or ctp:input, placed either directly under the form or as rows of one TABLE.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;

public class NewFormWizard extends ECCIDEWizard
{
	private NewFormWizardMainPage definePage;
	private FlowDataSelectPage dataPage;
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages()
	{
		definePage = new NewFormWizardMainPage("Add new Form"//$NON-NLS-1$
											 ,"Set up Form protites..."//$NON-NLS-1$
											 ,null);
		addPage(definePage);
		definePage.setXMLContent(xmlContentNode);
		dataPage = new FlowDataSelectPage("Add dataElement to form..."//$NON-NLS-1$
										 , "Add dataElement to form..."//$NON-NLS-1$
										 ,null);
		addPage(dataPage);
		dataPage.setXMLContent(xmlContentNode);
		dataPage.setDataDictionary(dataDictionary);
		// editor must be a VisualJSPFramePanel, as this cast and the casts in performFinish
		// assume.
		dataPage.setVisualEditor((VisualJSPFramePanel)editor);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage(IWizardPage page)
	{
		// Only the first page leads on, to the data page, which is the last page.
		if(page == definePage)
		{
			return dataPage;
		}
		return null;
	}

	public XMLNode getXMLNode()
	{
		return xmlContentNode;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish()
	{
		// An empty form name refuses the finish and leaves xmlContentNode untouched. The node must
		// already exist, since it is used here without a null check.
		if(!definePage.isOK())
		{
			return false;
		}
		definePage.setValueToXMLNode(xmlContentNode);

		// With table layout, one TABLE is added and each labelled item gets a TR holding two TDs,
		// label first and field second. Two items give TABLE > TR(TD, TD), TR(TD, TD). Without
		// table layout, labels and fields are appended directly to the form in turn.
		boolean useTableLayout = definePage.getUseTableLayout();
		Vector datas = dataPage.getSelectedData();
		XMLNode tableNode =null, trNode=null, tdNode=null;
		XMLNode dataNode = null, textNode=null, labelNode=null;
		if (useTableLayout)
		{
			tableNode=new XMLNode("TABLE");
			xmlContentNode.add(tableNode);
		}
		String label, id, refId;
		for(int i=0; i<datas.size(); i++)
		{
			dataNode = (XMLNode)datas.elementAt(i);
			// Text entries in the selection produce no fields.
			if("#text".equals(dataNode.getNodeName())) continue;
			refId = dataNode.getAttrValue("refId");
			id = dataNode.getAttrValue("id");
			// A reference keeps its full refId as the data name. It takes its label and dataType
			// from the dictionary entry named by the part after the last dot, and a missing entry
			// skips the item.
			if(refId != null)
			{
				id = refId;
				int idx = refId.lastIndexOf('.');
				if(idx != -1)
				{
					refId = refId.substring(idx+1);
				}
				dataNode = dataDictionary.findChildNode(refId);
				if(dataNode == null) continue;
			}

			if(dataNode.getNodeName().equals("dataCollection"))
			{
				label= dataNode.getAttrValue("label");
				// An item without a label adds nothing, not even a table row.
				if(label != null)
				{
					if(useTableLayout)
					{
						trNode = new XMLNode("TR");
						tableNode.add(trNode);
					}

					VisualJSPFramePanel visualEditor = (VisualJSPFramePanel)editor;
					labelNode = new XMLNode("ctp:label");
					labelNode.setAttrValue("name",visualEditor.getObjectName("Label")); //$NON-NLS-1$ //$NON-NLS-2$

					labelNode.setAttrValue("text",label); //$NON-NLS-1$

					labelNode.setAttrValue("dataName",id); //$NON-NLS-1$
					setDefaultAttr("ctp:label",labelNode);
					if(useTableLayout)
					{
						tdNode = new XMLNode("TD");
						trNode.add(tdNode);
						tdNode.add(labelNode);
					}
					else
					{
						xmlContentNode.add(labelNode);
					}

					textNode = new XMLNode("ctp:combobox");
					textNode.setAttrValue("iCollName", id); //$NON-NLS-1$
					textNode.setAttrValue("optionSrc", "0"); //$NON-NLS-1$ //$NON-NLS-2$
					setDefaultAttr("ctp:combobox",textNode);
					if(useTableLayout)
					{
						tdNode = new XMLNode("TD");
						trNode.add(tdNode);
						tdNode.add(textNode);
					}
					else
					{
						xmlContentNode.add(textNode);
					}
				}
			}
			else
			{

				label= dataNode.getAttrValue("label");
				if(label != null)
				{
					if(useTableLayout)
					{
						trNode = new XMLNode("TR");
						tableNode.add(trNode);
					}

					VisualJSPFramePanel visualEditor = (VisualJSPFramePanel)editor;
					labelNode = new XMLNode("ctp:label");
					labelNode.setAttrValue("name",visualEditor.getObjectName("Label")); //$NON-NLS-1$ //$NON-NLS-2$

					labelNode.setAttrValue("text",label); //$NON-NLS-1$

					labelNode.setAttrValue("dataName",id); //$NON-NLS-1$
					setDefaultAttr("ctp:label",labelNode);
					if(useTableLayout)
					{
						tdNode = new XMLNode("TD");
						trNode.add(tdNode);
						tdNode.add(labelNode);
					}
					else
					{
						xmlContentNode.add(labelNode);
					}

					// Plain items get a ctp:input here, bound through name and dataName to the
					// data name.
					textNode = new XMLNode("ctp:input");
					textNode.setAttrValue("name", id); //$NON-NLS-1$
					textNode.setAttrValue("dataName", id); //$NON-NLS-1$
					textNode.setAttrValue("dataType",dataNode.getAttrValue("dataType")); //$NON-NLS-1$ //$NON-NLS-2$
					setDefaultAttr("ctp:input",textNode);
					if(useTableLayout)
					{
						tdNode = new XMLNode("TD");
						trNode.add(tdNode);
						tdNode.add(textNode);
					}
					else
					{
						xmlContentNode.add(textNode);
					}
				}
			}
		}
		return true;
	}
}
