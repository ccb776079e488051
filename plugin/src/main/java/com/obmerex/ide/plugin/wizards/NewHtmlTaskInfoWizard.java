package com.obmerex.ide.plugin.wizards;

import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.base.IDEConstance;

import org.eclipse.core.resources.IContainer;

/**
 * Creates an HTML task (menu) tree (*.tsk) and opens it in the task info editor. The file holds
 * only the root element that the editor's profile (type 24, htmlTaskProfile.xml) names.
 */
public class NewHtmlTaskInfoWizard extends NewDesignFileWizard {

	protected String getExtension() {
		return "tsk";
	}

	protected String getDefaultFolder() {
		return "designFiles/htmlTrxs";
	}

	protected String getEditorId() {
		return "com.obmerex.ide.plugin.editors.HtmlTaskInfoEditor";
	}

	protected String getPageDescription() {
		return "此向导将创建一个以 *.tsk 为后缀的菜单树定义文件，它可以由菜单树编辑器进行编辑.";
	}

	protected String getCodeLabel() {
		return "菜单树名称:";
	}

	protected String getNameLabel() {
		return null;
	}

	/**
	 * A profile that can't be read or names no root element gives "TaskInfo", the root of the task info files.
	 */
	protected XMLNode createContent(IContainer container, String code, String name) {
		String rootName = null;
		try {
			EditorProfile profile = IDEProfile.getEditorProfile(container.getProject(), IDEConstance.HTML_TASK_PRF);
			if (profile != null)
				rootName = profile.getRootElementName();
		} catch (Exception e) {
		}
		return new XMLNode(rootName == null || rootName.length() == 0 ? "TaskInfo" : rootName);
	}
}
