/*
 * Edits a task definition file. createPartControl parses the input file into an XML node tree,
 * shows it in a profile-driven XML editor panel along with the project's external resources, and
 * registers this editor as a change listener on the tree. doSave serializes that same tree back
 * into the file and clears the dirty flag.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.refactor.editor.XMLEditorFramePanel;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

/**
 * 任务定义文件编辑器
 */
public class TaskInfoEditor extends TransactionEditor {

	private XMLEditorFramePanel trxPanel;

	private XMLNode xmlNode; // xmlNode文档
	
	public void createPartControl(Composite parent) {
		trxPanel = new XMLEditorFramePanel(parent,SWT.NONE);
		try {
			EditorProfile profile = IDEProfile.getEditorProfile(project, IDEConstance.HTML_TASK_PRF);
			trxPanel.setEditorProfile(profile);
			IFileEditorInput ifileinput = (IFileEditorInput) getEditorInput();
			InputStream in = ifileinput.getFile().getContents();
			XMLLoader loader = new XMLLoader();
		    loader.addObjectMaker(new XMLElementObjectMaker());
		    xmlNode = (XMLNode) loader.loadXMLContent(in);
		    trxPanel.setXMLContent(xmlNode);
		    trxPanel.setRootPath(project.getLocation().toString());
		    XMLNode extension = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
		    trxPanel.setExternResource(extension);
			xmlNode.addContentChangedListener(this, project, 0);
		}catch(Exception e) {
			e.printStackTrace();
		}			
		
		
	}

	public void doSave(IProgressMonitor monitor) {
		// If loading failed, xmlNode is null and saving does nothing.
		if(xmlNode!=null){
			StringBuffer bf = new StringBuffer();
			String encoding = IDEConstance.encoding;
			// With manual encoding on, the XML declaration and the byte encoding both come from
			// the same setting, so they agree.
			if (prjSettings.getSetXMLEncodeManually()) {
				xmlNode.setEncoding(prjSettings.getXMLEncoding());
				encoding = prjSettings.getXMLEncoding();
			}
			xmlNode.toXMLContent(0, bf);
			IFileEditorInput ifileinput = (IFileEditorInput) getEditorInput();
			IFile file = ifileinput.getFile();
			try {
				// IFile.FORCE writes even when the workspace copy is out of sync with the file
				// system.
				file.setContents(
					new ByteArrayInputStream(bf.toString().getBytes(encoding)),
						IFile.FORCE,
					null);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the monitor is marked cancelled, and the method returns before the
				// dirty flag is cleared.
				if (monitor != null) {
					monitor.setCanceled(true);
				}
				return;
			}
			isChanged = false;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			}
	    
	}

}
