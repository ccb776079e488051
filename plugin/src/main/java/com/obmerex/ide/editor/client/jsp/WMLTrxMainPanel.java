/*
 * Builds a three-tab editor for one transaction and hands shared settings and XML nodes on to its
 * child panels. The constructor creates the main settings tab, the JSP define tab and the flow map
 * tab, in that order, so the setters can forward to them right away. setXMLContent gives the whole
 * transaction node to the settings panel and only its "jsps" child to the define panel. The flow
 * panel gets that same "jsps" node only when its tab is selected, through tabItemChanged, so
 * setXMLContent must be called before the third tab is opened.
 */
package com.obmerex.ide.editor.client.jsp;

import com.obmerex.ide.builder.BuildProblemReporter;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualhtml.HtmlFlowFramePanel;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class WMLTrxMainPanel extends Composite
{

	/**
	 * Edits the trxCode, trxName and document of the whole transaction node, and its lists of
	 * referenced server operations and JSP files.
	 */
	private TrxMainSettingsPanel mainSettingsPanel;

	private WmlTrxJspDefinePanel jspDefinePanel;

	private HtmlFlowFramePanel visualFlowPanel;

	/**
	 * Web applicatin physical root path.
	 */
	private String rootPath;

	/**
	 * Default web content folder for web application.
	 */
	private String webContentPath;

	/**
	 * the root page path for current project
	 */
	private String jspRootPath;

	/**
	 * the default page path for current project
	 */
	private String jspPath;

	/**
	 * Kept here and also passed to the define panel and the flow panel by setDataDictionary.
	 */
	private XMLNode dataDictionary;

	private XMLNode xmlContent;

	private EditorProfile dataProfile;

	private XMLNode jsFunctionNode;

	/**
	 * When null, reportProblem prints to standard output instead.
	 */
	private BuildProblemReporter reporter;

	private XMLNode externResourceNode;

	/**
	 * Set Root Physical path of current Web Application Project.
	 * 
	 * @param rootPath
	 *            the rootPath to set
	 */
	public void setRootPath(String rootPath)
	{
		// Each path setter keeps its own copy and forwards the value to both the define panel and
		// the settings panel, which builds the file dialog's start folder from these paths.
		this.rootPath = rootPath;
		this.jspDefinePanel.setRootPath(rootPath);
		this.mainSettingsPanel.setRootPath(rootPath);
	}

	/**
	 * Set Default Web Content folder for the WebApplication.
	 * 
	 * @param value
	 *            the webContentPath to set
	 */
	public void setWebContentPath(String value)
	{
		this.webContentPath = value;
		this.jspDefinePanel.setWebContentPath(value);
		this.mainSettingsPanel.setWebContentPath(value);
	}

	/**
	 * Set JSP page root path.
	 * 
	 * @param value
	 *            the jspRootPath to set
	 */
	public void setJspRootPath(String value)
	{
		this.jspRootPath = value;
		this.jspDefinePanel.setJspRootPath(value);
		this.mainSettingsPanel.setJspRootPath(value);
	}

	/**
	 * Set JSP page default path.
	 * 
	 * @param value
	 *            the jspPath to set
	 */
	public void setJspPath(String value)
	{
		this.jspPath = value;
		this.jspDefinePanel.setJspPath(value);
		this.mainSettingsPanel.setJspPath(value);
	}

	public void setJSFunctionNode(XMLNode node)
	{
		// Only the define panel receives this node; the flow panel does not.
		this.jsFunctionNode = node;
		this.jspDefinePanel.setJSFunctionNode(node);
	}

	public XMLNode getJSFunctionNode()
	{
		return this.jsFunctionNode;
	}

	/**
	 * set the XML content to the component,
	 * 
	 * 
	 */
	public void setXMLContent(XMLNode node)
	{
		// The settings panel gets the whole transaction node because it reads and writes trxName,
		// trxCode and the document.
		this.xmlContent = node;
		mainSettingsPanel.setXMLContent(node);
		XMLNode jspsNode = node.getChild("jsps");
		node.getAttrValue("trxName");
		node.getAttrValue("trxCode");
		// The settings panel's setXMLContent runs first and adds a "jsps" child with these same
		// defaults when none exists. This block makes sure the define panel is not given null in
		// any case.
		if (jspsNode == null)
		{
			jspsNode = new XMLNode();
			jspsNode.setNodeName("jsps");
			node.add(jspsNode);
			jspsNode.setAttrValue("x", "0");
			jspsNode.setAttrValue("y", "0");
			jspsNode.setAttrValue("width", "900");
			jspsNode.setAttrValue("height", "600");
		}
		// The define panel works only on the "jsps" subtree, not on the transaction node itself.
		this.jspDefinePanel.setXMLContent(jspsNode);
	}

	/**
	 * @param dataProfile
	 *            the dataProfile to set
	 */
	public void setDataDictionaryEditorProfile(EditorProfile dataProfile)
	{
		// The settings panel does not get this profile.
		this.dataProfile = dataProfile;
		this.jspDefinePanel.setDataDictionaryEditorProfile(dataProfile);
		this.visualFlowPanel.setDataEditorProfile(dataProfile);
	}

	public void setFunctionProfile(EditorProfile profile)
	{
		this.visualFlowPanel.setFunctionProfile(profile);
	}

	public void setFunctionXMLNode(XMLNode node)
	{
		this.visualFlowPanel.setFunctionNode(node);
	}

	public void setPatternNode(XMLNode node)
	{
		this.jspDefinePanel.setPatternNode(node);
	}

	public void setPatternProfile(EditorProfile profile)
	{
		this.jspDefinePanel.setPatternProfile(profile);
	}

	public void setJSPFileEditorProfile(EditorProfile profile)
	{
		this.jspDefinePanel.setJSPFileEditorProfile(profile);
	}

	/**
	 * @param profile
	 */
	public void setHtmlFlowEditorProfile(EditorProfile profile)
	{
		this.visualFlowPanel.setEditorProfile(profile);
	}

	/**
	 * @param node
	 *            the dataDictionary to set
	 */
	public void setDataDictionary(XMLNode node)
	{
		this.dataDictionary = node;
		this.jspDefinePanel.setDataDictionary(node);
		this.visualFlowPanel.setDataDictionary(node);
	}

	/**
	 * Tabs are added in a fixed order, giving indices 0 for settings, 1 for JSP define and 2 for
	 * the flow map; tabItemChanged depends on this order.
	 */
	public WMLTrxMainPanel(Composite parent, int style)
	{
		super(parent, style);
		this.setLayout(new FillLayout());
		final TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		tabFolder.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The index is read after the change, so it is the tab now shown.
				tabItemChanged(tabFolder.getSelectionIndex());
			}
		});
		tabFolder.setBackground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_WHITE));
		TabItem trxDetailTab = new TabItem(tabFolder, SWT.NONE);
		trxDetailTab.setText(Messages.getString("HtmlTrxMainPanel.trxDetail_18")); //$NON-NLS-1$

		mainSettingsPanel = new TrxMainSettingsPanel(tabFolder, SWT.NONE);
		trxDetailTab.setControl(mainSettingsPanel);
		TabItem jspDefineTab = new TabItem(tabFolder, SWT.NONE);
		jspDefineTab.setText(Messages.getString("HtmlTrxMainPanel.JSP_Define_30")); //$NON-NLS-1$
		jspDefinePanel = new WmlTrxJspDefinePanel(tabFolder, SWT.NONE);
		jspDefineTab.setControl(jspDefinePanel);
		TabItem visualFlowTab = new TabItem(tabFolder, SWT.NONE);
		visualFlowTab.setText(Messages.getString("HtmlTrxMainPanel.JSP_flow_Map_31")); //$NON-NLS-1$
		visualFlowPanel = new HtmlFlowFramePanel(tabFolder, SWT.NONE);
		visualFlowTab.setControl(visualFlowPanel);
	}

	/**
	 * Dispose the resource
	 */
	public void dispose()
	{
		super.dispose();
	}

	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Refreshes the flow map when its tab is selected.
	 * 
	 * @param dstIdx
	 */
	final void tabItemChanged(int dstIdx)
	{
		try
		{
			// Index 2 is the flow map tab. Reloading it each time it is chosen shows the "jsps"
			// nodes added or removed in the other tabs since it was last shown. If xmlContent was
			// never set, the resulting exception is caught and only printed.
			if (dstIdx == 2)
			{
				XMLNode jspsNode = this.xmlContent.getChild("jsps");
				this.visualFlowPanel.setXMLContent(jspsNode);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setProblemReporter(BuildProblemReporter reporter)
	{
		this.reporter = reporter;
	}

	public void reportProblem(int type, String msg, String location, String fileName,
			Exception e)
	{
		// Without a reporter the problem is printed as "[type]msg:location", which drops the file
		// name and the exception.
		if (this.reporter != null)
		{
			this.reporter.reportProblem(type, msg, location, fileName, e);
		}
		else
		{
			System.out.println("[" + type + "]" + msg + ":" + location);
		}
	}

	public void setProject(IProject prj)
	{
		this.jspDefinePanel.setProject(prj);
	}

	public XMLNode getExternResource()
	{
		return this.externResourceNode;
	}

	public void setExternResource(XMLNode node)
	{
		// The same node goes to both the define panel and the flow panel, and a reference is kept
		// here for getExternResource.
		this.externResourceNode = node;
		this.jspDefinePanel.setExternResource(node);
		this.visualFlowPanel.setExternResource(node);
	}

	public void setHtmlTrxFileName(String fileName)
	{
		this.jspDefinePanel.setHtmlTrxFileName(fileName);
	}

}
