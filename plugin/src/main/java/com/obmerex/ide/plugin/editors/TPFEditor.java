/*
 * TransactionEditor for template files whose UI comes from TPFProvider. createPartControl builds
 * the provider UI and a TPFConfig, then tracks the project data dictionary and the edited file for
 * outside changes. It parses the edited file into trxNode, hands the node to the provider and
 * subscribes to its edits. doSave lets the provider flush its state before the inherited save.
 */
package com.obmerex.ide.plugin.editors;

import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.template.TPFConfig;
import com.obmerex.ide.editor.template.TPFProvider;
import com.obmerex.util.xmlloader.XMLLoader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;

public class TPFEditor extends TransactionEditor {
	public TPFProvider tpfp = null;

	public TPFConfig tpc = null;
	public FileEditorInput fei = null;
	public TPFEditor(){
		this.editorType = 13;
		targetPath = "/WebContent/WEB-INF/server/templateFiles";
	}
	public void createPartControl(Composite parent) {
		try {
			tpfp = new TPFProvider();
			tpfp.CreateComposite(parent, SWT.NONE);
			tpc = new TPFConfig();
			tpc.init(project,this,this.editingFileName);
			// IDEPartListener calls this listener's isChanged when the editor is brought to top.
			listener = new IDEEditorListener(this,project);
			IFile file = project.getFile("designFiles/commons/dataDict.xml");
			// The dictionary is watched with the node TPFConfig loaded as its baseline.
			listener.addRelaFile(file,tpc.dicNode);
			fei = (FileEditorInput)this.getEditorInput();
			XMLLoader xmlLoader2 = new XMLLoader();
			xmlLoader2.addObjectMaker(new XMLElementObjectMaker());
			trxNode = (XMLNode)xmlLoader2.loadXMLContent(fei.getFile()
					.getContents());
			// The same parse serves as the baseline for the edited file and as the tree the
			// provider edits.
			listener.addWorkingFile(fei.getFile(), trxNode);
			this.tpfp.init(tpc, fei, trxNode);
			trxNode.addContentChangedListener(this, project,
					0);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown, so the editor fails to open instead of showing a half-built
			// page.
			throw new RuntimeException(e);
		}
	}
	public void doSave(IProgressMonitor monitor) {
		// The provider writes its pending state first so the inherited save stores it.
		tpfp.beforeSave();
		super.doSave(monitor);
	}
	
}
