/*
 * Hosts two tabs, a DataTypeEditPanel and a DataTypeDefPanel, and passes nodes and settings on to
 * them. setDataTypeNode feeds the same node to both tabs. The dictionary, profile, common service,
 * extern resource and channel settings go only to the definition tab. All of these but channel
 * settings are also kept here for the getters, and getSelfDefineNode always returns null.
 */
package com.obmerex.ide.editor.datatype;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DataTypeMainPanel extends Composite
{
	DataTypeEditPanel dataTypeEditPanel;
	DataTypeDefPanel dataTypeDefPanel;
	
	/**
	 * These fields exist so the getters can return what was last set; the definition tab is handed
	 * its own reference in each setter.
	 */
	private com.obmerex.ide.editor.XMLNode dataDictionary;
	private EditorProfile dataEditorProfile;
	private com.obmerex.ide.editor.XMLNode commonServiceNode;
	private XMLNode externResourceNode;
	
	public DataTypeMainPanel(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FillLayout());
		TabFolder tabFolder = new TabFolder(this, SWT.NONE);
		TabItem datatypeTabItem = new TabItem(tabFolder, SWT.NONE);
		datatypeTabItem.setText("DataType");
		dataTypeEditPanel = new DataTypeEditPanel(tabFolder, SWT.NONE);
		datatypeTabItem.setControl(dataTypeEditPanel);
		TabItem datatypedefineTabItem = new TabItem(tabFolder, SWT.NONE);
		datatypedefineTabItem.setText("DataTypeDefine");
		dataTypeDefPanel = new DataTypeDefPanel(tabFolder, SWT.NONE);
		datatypedefineTabItem.setControl(dataTypeDefPanel);
	}
	/**
	 * The edit tab appends a row for each element child, so a second call with a node lists those
	 * children again there.
	 */
	public void setDataTypeNode(com.obmerex.ide.editor.XMLNode node)
	{
		dataTypeEditPanel.setDataTypeDefNode(node);
		dataTypeDefPanel.setDataType(node);
	}
	/**
	 * Only the definition tab takes this node; the edit tab gets its node from setDataTypeNode.
	 */
	public void setDataTypeDefNode(com.obmerex.ide.editor.XMLNode node)
	{
		dataTypeDefPanel.setDataTypeDefNode(node);
	}
	public void setDataDictionary(com.obmerex.ide.editor.XMLNode node)
	{
		this.dataDictionary = node;
		dataTypeDefPanel.setDataDictionary(node);
	}
	public void setDataEditorProfile(EditorProfile profile)
	{
		this.dataEditorProfile = profile;
		dataTypeDefPanel.setDataEditorProfile(profile);
	}
	public void setCommonServiceNode(com.obmerex.ide.editor.XMLNode node)
	{
		this.commonServiceNode = node;
		dataTypeDefPanel.setCommonServiceNode(node);
	}
	public com.obmerex.ide.editor.XMLNode getDataDictionary()
	{
		return dataDictionary;
	}
	public EditorProfile getDataEditorProfile()
	{
		return dataEditorProfile;
	}
	public com.obmerex.ide.editor.XMLNode getCommonServiceNode()
	{
		return commonServiceNode;
	}
	public com.obmerex.ide.editor.XMLNode getSelfDefineNode()
	{
		// Don't use the SelfDefine.
		return null;
	}
	public com.obmerex.ide.editor.XMLNode getExternResource()
	{
		return externResourceNode;
	}
	public void setExternResource(com.obmerex.ide.editor.XMLNode es)
	{
		this.externResourceNode = es;
		dataTypeDefPanel.setExternResource(es);
	}
	public void setChannelSettings(XMLNode channelSettings)
	{
		dataTypeDefPanel.setChannelSettings(channelSettings);
	}
	public void dispose()
	{
		super.dispose();
	}

	protected void checkSubclass() {}

}
