/*
 * Shows two side-by-side ServerDataPanels for the link-out and link-in data of a link bean node.
 * Each panel gets a MyDataProvider that resolves refId children against the data dictionary. Each
 * panel also gets, as its data node, a linkOutData or linkInData child of the link bean node,
 * created if absent. setLinkBeanNode, setDataDictionary and setViewDataNode must run before the
 * page control is created, because createControl calls initialize. setLinkToDataNode must run
 * after createControl, because it uses linkInDataPanel.
 */
package com.obmerex.ide.editor.wizard.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.client.teller.ServerDataPanel;
import com.obmerex.ide.editor.transaction.DataProvider;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LinkBeanLinkDataPage extends WizardPage {
	private ServerDataPanel linkInDataPanel;
	private ServerDataPanel linkOutDataPanel;
	private XMLNode viewDataNode;
	private XMLNode linkToDataNode;
	private XMLNode dataDictionary;
	private XMLNode xmlNode;

	// Resolves the refId children of a data node against the data dictionary.
	class MyDataProvider implements DataProvider {
		Vector datas = new Vector();

		public MyDataProvider(XMLNode datasNode, XMLNode dataDictionary) {
			// A data node with no child list yields an empty provider.
			if (datasNode.getChilds() == null) {
				return;
			}
			for (int i = 0; i < datasNode.getChilds().size(); i++) {
				XMLNode aNode = (XMLNode) datasNode.getChilds().elementAt(i);
				// Text children such as whitespace between elements are skipped.
				if (("#text").equals(aNode.getNodeName())) {
					continue;
				}
				String dataId = aNode.getAttrValue("refId");
				// A refId missing from the dictionary is dropped without error, so refs A, B and C
				// with B missing give [A, C] in that order.
				XMLNode dataNode = dataDictionary.findChildNode(dataId);
				if (dataNode != null) {
					datas.addElement(dataNode);
				}
			}
		}

		public Vector getDatas() {
			return datas;
		}

	}

	public LinkBeanLinkDataPage(String pageName) {
		super(pageName);
	}

	public LinkBeanLinkDataPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		container.setLayout(new FillLayout());
		setControl(container);

		// A SashForm with SWT.NONE lays out horizontally, so the out-data pane added first sits on
		// the left.
		SashForm sashForm = new SashForm(container, SWT.NONE);

		Composite outComposite = new Composite(sashForm, SWT.NONE);
		outComposite.setLayout(new GridLayout());
		Label outLabel = new Label(outComposite, SWT.None);
		outLabel.setText(Messages
				.getString("LinkBeanLinkDataPage.LinkOutData__2"));

		linkOutDataPanel = new ServerDataPanel(outComposite, SWT.NONE);
		linkOutDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite inComposite = new Composite(sashForm, SWT.NONE);
		inComposite.setLayout(new GridLayout());
		Label inLabel = new Label(inComposite, SWT.None);
		inLabel.setText(Messages
				.getString("LinkBeanLinkDataPage.LinkInData__3"));

		linkInDataPanel = new ServerDataPanel(inComposite, SWT.NONE);
		linkInDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Equal weights split the width in half.
		sashForm.setWeights(new int[] { 1, 1 });

		// Needs viewDataNode, dataDictionary and xmlNode to be set already.
		initialize();

	}

	public void initialize() {
		MyDataProvider outDataProvider = new MyDataProvider(viewDataNode,
				this.dataDictionary);
		linkOutDataPanel.setDataProvider(outDataProvider);
		// Reuses an existing linkOutData child so saved mappings are edited in place, and
		// otherwise adds an empty one to xmlNode as a side effect.
		XMLNode outNode = xmlNode.getChild("linkOutData");
		if (outNode == null) {
			outNode = new XMLNode();
			outNode.setNodeName("linkOutData");
			xmlNode.add(outNode);
		}
		linkOutDataPanel.setDataNode(outNode);
	}

	public void setViewDataNode(XMLNode node) {
		this.viewDataNode = node;
	}

	/**
	 * Builds the provider at once and uses linkInDataPanel, so it must be called after
	 * createControl and after setLinkBeanNode and setDataDictionary.
	 */
	public void setLinkToDataNode(XMLNode node) {
		this.linkToDataNode = node;
		MyDataProvider inDataProvider = new MyDataProvider(linkToDataNode,
				dataDictionary);
		linkInDataPanel.setDataProvider(inDataProvider);

		// Gets or creates linkInData the same way as linkOutData in initialize.
		XMLNode inNode = xmlNode.getChild("linkInData");
		if (inNode == null) {
			inNode = new XMLNode();
			inNode.setNodeName("linkInData");
			xmlNode.add(inNode);
		}
		linkInDataPanel.setDataNode(inNode);

	}

	public void setLinkBeanNode(XMLNode node) {
		this.xmlNode = node;
	}

	public void setDataDictionary(XMLNode node) {
		this.dataDictionary = node;
	}

	public void dispose() {
		super.dispose();
	}

	public boolean canFlipToNextPage() {
		// Next is always enabled on this page.
		boolean canFlip = true;
		return canFlip;
	}
}
