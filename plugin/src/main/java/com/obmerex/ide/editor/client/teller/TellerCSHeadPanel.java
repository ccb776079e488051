/*
 * Builds a two-tab panel whose request-head and reply-head tabs each hold a data-dictionary
 * selection panel. setXMLContent splits one head node into its reqHeadDatas and repHeadDatas
 * children, one per tab. setDataDictionary and setEditorProfile hand the same dictionary and
 * profile to both tabs. getDatas serves the DataProvider interface by listing the dictionary's
 * entries.
 */
package com.obmerex.ide.editor.client.teller;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.data.DataDicSelectForFmtPanel;
import com.obmerex.ide.editor.transaction.DataProvider;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class TellerCSHeadPanel extends Composite implements DataProvider {
	private EditorProfile profile;
	/**
	 * Stays null until setDataDictionary is called; getDatas reads it without a null check.
	 */
	private XMLNode dataDictionary; 
	private DataDicSelectForFmtPanel repServerDataPanel;
	private DataDicSelectForFmtPanel reqServerDataPanel;
	public TellerCSHeadPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		TabFolder tabFolder=new TabFolder(this,SWT.NONE);
		
		TabItem tabItemReq=new TabItem(tabFolder,SWT.NONE);
		tabItemReq.setText(Messages.getString("TellerCSHeadPanel.Request_head_1")); //$NON-NLS-1$
		TabItem tabItemRep=new TabItem(tabFolder,SWT.NONE);
		tabItemRep.setText(Messages.getString("TellerCSHeadPanel.Reply_head_2")); //$NON-NLS-1$
		reqServerDataPanel = new DataDicSelectForFmtPanel(tabFolder, SWT.NONE);
		 reqServerDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabItemReq.setControl(reqServerDataPanel);
		 // The dictionary field is still null while the constructor runs, so both tabs only get a
		 // real dictionary through setDataDictionary.
		 reqServerDataPanel.setDataDictionary(dataDictionary);
		repServerDataPanel = new DataDicSelectForFmtPanel(tabFolder, SWT.NONE);
		repServerDataPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		repServerDataPanel.setDataDictionary(dataDictionary);
		tabItemRep.setControl(repServerDataPanel);
	}
	/**
	 * @param profilePath
	 * @param contentPath
	 */
	public void openContentFile(String profilePath, String contentPath) {
		try {
			XMLLoader xmlLoader=new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile=(EditorProfile)xmlLoader.loadXMLFile(profilePath);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setEditorProfile(EditorProfile profile) {
		this.profile = profile;
		repServerDataPanel.setDataDictionaryEditorProfile(profile);
		reqServerDataPanel.setDataDictionaryEditorProfile(profile);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}
	/**
	 * Allows this composite to be subclassed.
	 */
	protected void checkSubclass() {
	}
	/**
	 * @param node
	 */
	public void setXMLContent(XMLNode node) {
		// A null input gets a fresh HeadDatas root, but that root is not returned, so the caller
		// cannot reach the children added below.
		if(node==null){
			node=new XMLNode();
			node.setNodeName("HeadDatas"); //$NON-NLS-1$
		}
		// If the node already has reqHeadDatas but lacks repHeadDatas, the existing child goes to
		// the request tab and only an empty repHeadDatas is appended.
		XMLNode datas=node.getChild("reqHeadDatas"); //$NON-NLS-1$
		if(datas==null){
			datas=new XMLNode();
			datas.setNodeName("reqHeadDatas"); //$NON-NLS-1$
			node.add(datas);
		}
		reqServerDataPanel.setDataXMLNode(datas);
		XMLNode datas1=node.getChild("repHeadDatas"); //$NON-NLS-1$
		if(datas1==null){
			datas1=new XMLNode();
			datas1.setNodeName("repHeadDatas"); //$NON-NLS-1$
			node.add(datas1);
		}
		repServerDataPanel.setDataXMLNode(datas1);
	}
	/**
	 * @param node
	 */
	public void setDataDictionary(XMLNode node) {
		// The field is kept as well, because getDatas reads it later.
		dataDictionary=node;
		repServerDataPanel.setDataDictionary(node);
		reqServerDataPanel.setDataDictionary(node);
	}
	/* (non-Javadoc)
	 * @see com.obmerex.ide.editor.transaction.DataProvider#getDatas()
	 */
	public Vector getDatas() {
		// Null children are skipped, so a dictionary with children A, null, B yields a two-element
		// Vector holding A and B.
		Vector result=new Vector();
		for (int i = 0; i < dataDictionary.getChilds().size(); i++) {
			Object obj=dataDictionary.getChilds().elementAt(i);
			if(obj!=null)result.add(obj);
		}
		return result;
	}
}
