/*
 * Wizard that turns data items picked on a single FlowDataSelectPage into form fields. For each
 * item that has a label, performFinish appends to the inherited xmlContentNode a ctp:label
 * followed by a ctp:combobox for a dataCollection or a ctp:text field for anything else. Because
 * isMultiResult is true, the caller receives those children one by one through getXMLNodes.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import java.util.Vector;

import org.eclipse.jface.wizard.IWizardPage;

public class NewDataOutFormWizard extends ECCIDEWizard
{
	private FlowDataSelectPage definePage;
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages()
	{
		definePage = new FlowDataSelectPage("Add dataElement to form..."//$NON-NLS-1$
				   ,"Add dataElement to form..."//$NON-NLS-1$
				   ,null);
		addPage(definePage);
		definePage.setXMLContent(xmlContentNode);
		definePage.setDataDictionary(dataDictionary);
		// editor must be a VisualJSPFramePanel, or this cast throws ClassCastException when the
		// pages are added.
		definePage.setVisualEditor((VisualJSPFramePanel)editor);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage(IWizardPage page)
	{
		// The only page has no successor.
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
		// New nodes are appended after any children the content node already has.
		if (xmlContentNode == null)
		{
			xmlContentNode = new XMLNode();
		}
		boolean useTableLayout=false;
		Vector datas = definePage.getSelectedData();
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
			// For a reference, the full refId becomes the data name, while the part after the last
			// dot is looked up in the dictionary. For example, customer.name gives dataName
			// customer.name and lookup key name. A reference with no dictionary entry is skipped.
			if(refId != null)
			{
				id = refId;
				int idx = refId.lastIndexOf('.');
				if(idx != -1)
				{
					refId = refId.substring(idx+1);
				}
				
				//引用结点的label及dataType取自数据字典中被引用的数据，
				//否则所有引用该数据的结点都会按原引用数据处理
				dataNode = dataDictionary.findChildNode(refId);
				if(dataNode == null) continue;
			}

			// A collection is bound to a combobox through iCollName; any other item becomes a
			// ctp:text field that carries its dictionary dataType.
			if(dataNode.getNodeName().equals("dataCollection"))
			{
				label= dataNode.getAttrValue("label");
				// Items without a label produce neither a label nor a field.
				if(label != null)
				{
					if(useTableLayout)
					{
						trNode = new XMLNode("TR");
						tableNode.add(trNode);
					}

					VisualJSPFramePanel visualEditor = (VisualJSPFramePanel)editor;
					labelNode = new XMLNode("ctp:label");
					// The label's own name comes from the editor, while dataName ties the label to
					// the item.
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

					textNode = new XMLNode("ctp:text");
					textNode.setAttrValue("name", id); //$NON-NLS-1$
					textNode.setAttrValue("dataName", id); //$NON-NLS-1$
					textNode.setAttrValue("dataType",dataNode.getAttrValue("dataType")); //$NON-NLS-1$ //$NON-NLS-2$
					setDefaultAttr("ctp:text",textNode);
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

	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.wizard.ECCIDEWizard#isMultiResult()
	 */
	public boolean isMultiResult()
	{
		return true;
	}
	
	//支持多选对象
	public Vector getXMLNodes()
	{
		// Returns the content node's children, so each label and each field is handed over as a
		// separate result.
		return xmlContentNode.getChilds();
	}
	

}
