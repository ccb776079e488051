/*
 * Gathers the editor profiles and XML setting nodes that a TransactionEditor works with, for one
 * project and the business group of the file being edited. The no-argument constructor leaves
 * every field null, so init must run before any profile or node is read. Some nodes are read per
 * project only, and others are scoped to the group id taken from the file name.
 */
package com.obmerex.ide.editor.template;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.ide.plugin.editors.TransactionEditor;

import org.eclipse.core.resources.IProject;

public class TPFConfig {
	public IProject project;

	public TransactionEditor tranEditor;

	public EditorProfile dicProf, flwProf, svcProf, staMProf, statProf, funcProf;

	public String bizId;

	/**
	 * svcNode, flwNode and chlNode are looked up per project and bizId; the other nodes are looked
	 * up per project only.
	 */
	public XMLNode dicNode, svcNode, flwNode, pkgTypeNode, hostSettingsNode, comstaNode, funcNode, exrsNode, chlNode;

	public TPFConfig() {
	}

	/**
	 * Every lookup sits in one try block. The first failure prints a stack trace and is rethrown
	 * as an IllegalStateException, so no half-built config is used. bizId comes from editingFileName and must be set
	 * before the svcNode, flwNode and chlNode lookups that take it.
	 */
	public void init(IProject prj, TransactionEditor teditor, String editingFileName) {
		project = prj;
		tranEditor = teditor;
		try {
			dicProf = IDEProfile.getEditorProfile(project, IDEConstance.DATA_DICTIONARY_PRF);
			dicNode = IDEContent.getSettingNode(project, IDEConstance.DATA_DICTIONARY_FILE);
			// The group id derived here selects the service, flow and channel files read below.
			bizId = IDEContent.getGroupId(editingFileName);
			svcProf = ModuleUtility.getServiceProfile(project);
			svcNode = IDEContent.getSettingNode(project, bizId, IDEConstance.SRV_SVC_FILE);
			flwProf = ModuleUtility.getActionFlowProfile(project);
			flwNode = IDEContent.getSettingNode(project, bizId, IDEConstance.SRV_FLOW_FILE);
			pkgTypeNode = ModuleUtility.getPackageTypeNode(project);
			hostSettingsNode = IDEContent.getSettingNode(project, IDEConstance.HOST_FILE);
			staMProf = IDEProfile.getEditorProfile(project, IDEConstance.STATE_MACHINE_PRF);
			// statProf is loaded by the same method as flwProf, not from the state-machine profile
			// read on the line above.
			statProf = ModuleUtility.getActionFlowProfile(project);
			comstaNode = IDEContent.getSettingNode(project, IDEConstance.MCI_STATES__FILE);
			funcProf = IDEProfile.getEditorProfile(project, IDEConstance.FUNCTIONPROFILES);
			funcNode = ModuleUtility.getFunctionNode(project);
			exrsNode = IDEContent.getSettingNode(project, IDEConstance.EXTERN_RESOURCE_FILE);
			chlNode = IDEContent.getSettingNode(project, bizId, IDEConstance.CHANNEL_DEFINE);
		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is kept as the cause, so callers catch one unchecked type but
			// can still reach the underlying failure.
			throw new IllegalStateException("TPFConfig initialization failed", e);
		}
	}
}
