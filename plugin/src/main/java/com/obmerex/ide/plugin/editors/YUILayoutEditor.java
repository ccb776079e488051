/*
 * Opens a YUI layout file in a YUILayoutPanel set up with the YUI grid profile and the project's
 * external resource node. It parses the file into trxNode and registers this editor for content
 * changes. After loading, the panel becomes a drop target, so items dragged within the workbench
 * can be dropped onto the layout through YUIVisualDropListener.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.yui.YUILayoutPanel;
import com.obmerex.ide.editor.yui.YUIVisualDropListener;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.jface.util.LocalSelectionTransfer;

public class YUILayoutEditor extends TransactionEditor 
{
	YUILayoutPanel trxPanel;
	/**
	 * SWT allows one DropTarget per control, so setDropListener must run only once for each panel.
	 */
	private DropTarget target;
	public void createPartControl(Composite parent) 
	{
		try
		{
			trxPanel = new YUILayoutPanel(parent,SWT.NONE);		
			trxPanel.setProject(project);
			listener = new IDEEditorListener(this, project);
 
			EditorProfile profile = IDEProfile.getEditorProfile(project, IDEConstance.YUIGRID_PRF);
			trxPanel.setEditorProfile(profile);
              
			XMLLoader xmlLoader2 = new XMLLoader();
			xmlLoader2.addObjectMaker(new XMLElementObjectMaker());  
            
			XMLNode externResource = IDEContent.getSettingNode(this.project, IDEConstance.EXTERN_RESOURCE_FILE) ;
			trxPanel.setExternResource(externResource);
                    
			FileEditorInput input = (FileEditorInput)getEditorInput();
			InputStream content = input.getFile().getContents();
			trxNode = (XMLNode)xmlLoader2.loadXMLContent(content); 
			trxPanel.setXMLContent(trxNode);
			trxNode.addContentChangedListener(this,project,0);
			
			setDropListener();
		}
		catch(Exception e)
		{
			// Failures are printed and rethrown, so the workbench does not keep a half-built editor
			// open.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * set Drop Listeners
	 * 
	 */
	private void setDropListener() {
		
		// LocalSelectionTransfer only carries selections dragged within the same workbench, so
		// outside drags are refused; copy and move are the only operations allowed.
		Transfer[] types = new Transfer[] {LocalSelectionTransfer.getTransfer()};
		target = new DropTarget(trxPanel, DND.DROP_COPY | DND.DROP_MOVE);
		target.setTransfer(types);
		target.addDropListener(new YUIVisualDropListener(trxPanel));
		
	}
}
