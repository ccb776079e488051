/*
 * Eclipse editor for workflow definition files that builds a WorkFlowPanel and feeds it the
 * project's workflow, function and pattern profiles. It also passes the data dictionary, the
 * pattern settings and the external-resource settings. It then parses the edited file into trxNode
 * and shows it in the panel. It registers the file and node with the IDE listener, and registers
 * itself for node changes. Finally it makes the panel a drop target for local selections.
 */
package com.obmerex.ide.workflow;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.BuildProblemObject;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.plugin.editors.IDEEditorListener;
import com.obmerex.ide.plugin.editors.TransactionEditor;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.jface.util.LocalSelectionTransfer;

public class WorkFlowEditor extends TransactionEditor {
	private WorkFlowPanel trxPanel;

	private DropTarget target;

	public void createPartControl(Composite parent) {
		try {
			// The listener is created first because addWorkingFile is called on it later in this
			// method.
			listener = new IDEEditorListener(this, project);

			EditorProfile wfProfile = IDEProfile.getEditorProfile(project, IDEConstance.WF_PRF);

			trxPanel = new WorkFlowPanel(parent, SWT.NONE, project, wfProfile);

			// The panel resolves paths against the project's absolute file-system location.
			trxPanel.setRootPath(project.getLocation().toString());

			// set the setting path for this trx

			settingPath = prjSettings.getWebContentPath() + "/"
					+ prjSettings.getSettingsRootPath() + "/"
					+ prjSettings.getHtmlLogicPath();

			// The target path is rooted at the web content folder, with a leading slash.
			targetPath = "/" + prjSettings.getWebContentPath();

			// set the data dictionary Node to trxPanel

			XMLNode node = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);

			trxPanel.setDataDictionary(node);

			// set the Function profile

			EditorProfile fProfile = IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES);

			trxPanel.setFunctionProfile(fProfile);

			// set the pattern node

			XMLNode patternnode = IDEContent.getSettingNode(project, IDEConstance.CLT_PATTERN_FILE);

			trxPanel.setPatternNode(patternnode);

			// set pattern profile

			EditorProfile patternProfile = IDEProfile.getEditorProfile(project,
					IDEConstance.PATTERNPROFILES);

			trxPanel.setPatternProfile(patternProfile);

			// set the external resource

			XMLNode externResource = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);

			trxPanel.setExternResource(externResource);

			// read the edited xml file into trxNode

			XMLLoader xmlLoader = new XMLLoader();

			XMLElementObjectMaker objectMaker = new XMLElementObjectMaker();

			xmlLoader.addObjectMaker(objectMaker);

			// A non-file editor input fails this cast; the catch block reports it instead of
			// throwing.
			FileEditorInput input = (FileEditorInput) getEditorInput();

			InputStream content = input.getFile().getContents();

			// The loader uses XMLElementObjectMaker to build the XMLNode tree that the panel and
			// the change listener share.
			trxNode = (XMLNode) xmlLoader.loadXMLContent(content);

			// set content into editor panel

			trxPanel.setXMLContent(trxNode);

			FileEditorInput fi = (FileEditorInput) getEditorInput();

			// The file is tied to the same trxNode instance that the panel edits.
			listener.addWorkingFile(fi.getFile(), trxNode);

			// register this editor as content listener of trxNode

			trxNode.addContentChangedListener(this, project, 0);

			// This must run last, because the drop target is attached to trxPanel, which has to
			// exist first.
			setDropListener();
		} catch (Exception e) {
			// Any failure is turned into an error problem report, and the parts set up before it
			// stay in place.
			reportProblem(BuildProblemObject.ERROR, "Exception: "
					+ e.getMessage(), "", "", e);
		}
	}

	private void setDropListener() {
		Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer()

		};

		// Copy and move are the only drop operations accepted on the panel.
		target = new DropTarget(trxPanel, DND.DROP_COPY | DND.DROP_MOVE);

		// Only LocalSelectionTransfer is accepted, so drops must carry a selection dragged within
		// the same workbench.
		target.setTransfer(types);

	}

}
